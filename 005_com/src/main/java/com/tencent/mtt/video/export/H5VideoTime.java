package com.tencent.mtt.video.export;

/**
 * One video element of a page with its play time, as the web view lists them (its count tells
 * how many videos the page has; a page share carries the list).
 */
public class H5VideoTime
{
}
