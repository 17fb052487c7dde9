/*
 * Keeps the column lists and the create and drop SQL of three video tables as static strings;
 * callers read the column arrays and run the SQL on their own database. Each column array names
 * the columns in the same order as its CREATE statement, so a change to one table has to touch
 * both.
 */
package com.tencent.mtt.video.browser.export.db;

/**
 * The video tables of the main database: series (video_drama), their episodes (video_episode)
 * and the last visit of each series (video_drama_visit).
 */
public class VideoDbUtils
{
    private static final String[] DRAMA_COLUMNS = { "drama_id", "drama_name", "drama_type", "cover_url",
            "total_count", "update_time" };
    private static final String[] EPISODE_COLUMNS = { "video_id", "drama_id", "sub_id", "title", "web_url",
            "video_url", "drama_type", "task_id" };
    private static final String[] VISIT_COLUMNS = { "drama_id", "video_id", "position", "visit_time", "favorite" };

    public static String[] getDramaTabelColumns()
    {
        // clone gives each caller a new array, so a caller that edits it leaves DRAMA_COLUMNS as
        // it was for later callers.
        return DRAMA_COLUMNS.clone();
    }

    public static String getCreateDramaTableSql()
    {
        return "CREATE TABLE video_drama (drama_id INTEGER PRIMARY KEY, drama_name TEXT, drama_type INTEGER DEFAULT 0, "
                + "cover_url TEXT, total_count INTEGER DEFAULT 0, update_time INTEGER DEFAULT 0);";
    }

    public static String getDropDramaTabelSql()
    {
        // Plain DROP TABLE, with no IF EXISTS, fails when video_drama is absent, so it runs only
        // where the table exists.
        return "DROP TABLE video_drama;";
    }

    public static String[] getEpisodeTabelColumns()
    {
        return EPISODE_COLUMNS.clone();
    }

    public static String getCreateEpsiodeTableSql()
    {
        // task_id defaults to -1, so an episode with no download task linked holds -1 rather than
        // 0.
        return "CREATE TABLE video_episode (video_id INTEGER PRIMARY KEY, drama_id INTEGER, sub_id INTEGER DEFAULT 0, "
                + "title TEXT, web_url TEXT, video_url TEXT, drama_type INTEGER DEFAULT 0, task_id INTEGER DEFAULT -1);";
    }

    public static String getDropEpisodeTabelSql()
    {
        return "DROP TABLE video_episode;";
    }

    public static String[] getDramaVisitTableColumns()
    {
        return VISIT_COLUMNS.clone();
    }

    public static String getCreateDramaVisitTableSql()
    {
        // drama_id is the primary key, so a series has at most one visit row, and a new visit has
        // to replace or update it instead of adding a row.
        return "CREATE TABLE video_drama_visit (drama_id INTEGER PRIMARY KEY, video_id INTEGER, position INTEGER DEFAULT 0, "
                + "visit_time INTEGER DEFAULT 0, favorite INTEGER DEFAULT 0);";
    }

    public static String getDropVisitTabelSql()
    {
        return "DROP TABLE video_drama_visit;";
    }
}
