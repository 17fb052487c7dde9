/*
 * Holds one associative-word history record and compares it with incoming AssociationalWordInfo
 * objects. copyFrom fills the entry from an info object, and the matching methods read the same
 * info fields back. isExactMatch needs either the raw payload bytes or every text field to agree.
 * isSameWord accepts a looser match: decoded typed data, word plus category, or source alone.
 * Typed data is a byte payload tagged by dataType, which decodePayload turns into the Jce struct
 * for that tag so that isSameTypedData can compare one key string per struct kind.
 */
package com.tencent.mtt.browser.history;

import MTT.AssAppInfo;
import MTT.AssNovelInfo;
import MTT.AssVideoInfo;
import MTT.AssWordAstro;
import MTT.AssWordLottery;
import MTT.AssWordTime;
import MTT.AssWordWeather;
import MTT.AssociationalWordInfo;
import MTT.KuZhanInfo;

import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.StringUtils;

/**
 * Inherits word and source from HistoryEntry; the fields below add the category, link and typed
 * payload that the matching methods compare.
 */
public class AssociativeWordEntry extends HistoryEntry {
	/**
	 * Starts at -1, so until a positive category is set, a new entry fails both isValid's category
	 * test and the word-plus-category test in isSameWord.
	 */
	public int category = -1;
	public int count = 0;
	public String url = "";
	public String subtitle = "";
	public String extraInfo = "";
	public String coverUrl = "";
	/**
	 * Zero means no typed payload: hasPayload needs dataType above 0 as well as non-empty payload
	 * bytes.
	 */
	public int dataType = 0;
	public byte[] payload = null;
	public String displayName = "";

	public AssociativeWordEntry() {
	}

	public AssociativeWordEntry(String word, String source) {
		super(word, source);
	}

	public AssociativeWordEntry(String word, String source, int category,
			int count, String url, String subtitle, String extraInfo) {
		super(word, source);

		this.category = category;
		this.count = count;
		this.url = url;
		this.subtitle = subtitle;
		this.extraInfo = extraInfo;
	}

	/**
	 * Valid with a positive category and a non-empty url, or with a typed payload alone; for
	 * example, category 3 with url "" is valid only if hasPayload is true.
	 */
	public boolean isValid() {
		return ((this.category > 0) && (!TextUtils.isEmpty(this.url)))
				|| (hasPayload());
	}

	/**
	 * Checks in order and returns on the first hit: same decoded typed data, then the same word
	 * ignoring case with an equal positive category, then the same non-empty source ignoring case.
	 * A null info returns false, which also keeps isSameTypedData from reading a null argument.
	 */
	public boolean isSameWord(AssociationalWordInfo entryInfo) {
		if (entryInfo != null) {
			if (isSameTypedData(entryInfo))
				return true;
			if ((!TextUtils.isEmpty(this.word))
					&& (this.word.equalsIgnoreCase(entryInfo.a))
					&& (this.category > 0) && (this.category == entryInfo.d)) {
				return true;
			}
			if ((!TextUtils.isEmpty(this.source))
					&& (this.source.equalsIgnoreCase(entryInfo.c))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With a payload here and a non-null j on the info, only byte equality of the payloads counts,
	 * and unequal bytes return false without trying the text fields. Otherwise word, category,
	 * subtitle, url, source and extraInfo must all match, with strings compared ignoring case.
	 */
	public boolean isExactMatch(AssociationalWordInfo entryInfo) {
		boolean paylaodEqual;
		if (entryInfo != null) {
			if ((hasPayload()) && (entryInfo.j != null)) {
				paylaodEqual = ByteUtils.isEqual(this.payload,
						entryInfo.j.b);
				if (paylaodEqual) {
					return true;
				}
			} else {
				paylaodEqual = (StringUtils.isStringEqualsIgnoreCase(this.word,
						entryInfo.a))
						&& (this.category == entryInfo.d)
						&& (StringUtils.isStringEqualsIgnoreCase(this.subtitle,
								entryInfo.g))
						&& (StringUtils.isStringEqualsIgnoreCase(this.url,
								entryInfo.f))
						&& (StringUtils.isStringEqualsIgnoreCase(this.source,
								entryInfo.c))
						&& (StringUtils.isStringEqualsIgnoreCase(
								this.extraInfo, entryInfo.h));

				if (paylaodEqual) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Falls back to word when displayName is null or empty.
	 */
	public String getDisplayName() {
		if (TextUtils.isEmpty(this.displayName)) {
			return this.word;
		}
		return this.displayName;
	}

	/**
	 * Overwrites the text fields unconditionally, but when entryInfo.j is null, dataType and
	 * payload keep their previous values. entryInfo must be non-null.
	 */
	public void copyFrom(AssociationalWordInfo entryInfo) {
		this.word = entryInfo.a;
		this.category = entryInfo.d;
		this.subtitle = entryInfo.g;
		this.url = entryInfo.f;
		this.extraInfo = entryInfo.h;
		this.source = entryInfo.c;
		this.coverUrl = entryInfo.i;

		if (entryInfo.j != null) {
			this.dataType = entryInfo.j.a;
			this.payload = entryInfo.j.b;
		}
	}

	public boolean hasPayload() {
		return (this.dataType > 0) && (this.payload != null)
				&& (this.payload.length > 0);
	}

	/**
	 * Decodes both payloads and compares one string field chosen per struct kind. Differing kinds,
	 * a failed decode, or an AssWordTime payload (type 4), which has no branch here, all return
	 * false. Requires a non-null entryInfo.
	 */
	public boolean isSameTypedData(AssociationalWordInfo entryInfo) {
		if ((hasPayload()) && (entryInfo.j != null)) {
			Object payloadData = decodePayload(this.payload, this.dataType);
			Object entryData = decodePayload(entryInfo.j.b, entryInfo.j.a);

			if (((payloadData instanceof AssWordAstro))
					&& ((entryData instanceof AssWordAstro))) {
				return StringUtils
						.isStringEqualsIgnoreCase(((AssWordAstro) payloadData).a,
								((AssWordAstro) entryData).a);
			}

			if (((payloadData instanceof AssWordLottery))
					&& ((entryData instanceof AssWordLottery))) {
				return StringUtils.isStringEqualsIgnoreCase(
						((AssWordLottery) payloadData).a,
						((AssWordLottery) entryData).a);
			}

			if (((payloadData instanceof AssWordWeather))
					&& ((entryData instanceof AssWordWeather))) {
				return StringUtils
						.isStringEqualsIgnoreCase(((AssWordWeather) payloadData).b,
								((AssWordWeather) entryData).b);
			}

			if (((payloadData instanceof AssNovelInfo))
					&& ((entryData instanceof AssNovelInfo))) {
				return StringUtils
						.isStringEqualsIgnoreCase(((AssNovelInfo) payloadData).a,
								((AssNovelInfo) entryData).a);
			}

			if (((payloadData instanceof AssVideoInfo))
					&& ((entryData instanceof AssVideoInfo))) {
				return StringUtils
						.isStringEqualsIgnoreCase(((AssVideoInfo) payloadData).c,
								((AssVideoInfo) entryData).c);
			}

			if (((payloadData instanceof AssAppInfo))
					&& ((entryData instanceof AssAppInfo))) {
				return StringUtils
						.isStringEqualsIgnoreCase(((AssAppInfo) payloadData).a,
								((AssAppInfo) entryData).a);
			}

			if (((payloadData instanceof KuZhanInfo))
					&& ((entryData instanceof KuZhanInfo))) {
				return StringUtils.isStringEqualsIgnoreCase(
						((KuZhanInfo) payloadData).b,
						((KuZhanInfo) entryData).b);
			}
		}
		return false;
	}

	// Decodes the typed Jce payload; returns null for unknown types or on failure
	public static Object decodePayload(byte[] data, int dataType) {
		// Null or empty data returns null without decoding. Each recognised dataType maps to one
		// struct: 1 weather, 2 lottery, 3 astro, 4 time, 5 video, 6 novel, 7 app, 8 KuZhan. Any
		// other value leaves responseData null.
		if ((data != null) && (data.length > 0)) {
			JceStruct responseData = null;

			if (dataType == 2) {
				try {
					responseData = new AssWordLottery();

					JceInputStream jceIn = new JceInputStream(data);
					// Strings inside the struct are read as UTF-8, and any Throwable from reading
					// discards the partial struct so the result is null.
					jceIn.setServerEncoding("UTF-8");
					responseData.readFrom(jceIn);
				} catch (Throwable ex) {
					responseData = null;
				}
			} else if (dataType == 4) {
				try {
					responseData = new AssWordTime();

					JceInputStream jceIn = new JceInputStream(data);
					jceIn.setServerEncoding("UTF-8");
					responseData.readFrom(jceIn);
				} catch (Throwable ex) {
					responseData = null;
				}
			} else if (dataType == 1) {
				try {
					responseData = new AssWordWeather();

					JceInputStream jceIn = new JceInputStream(data);
					jceIn.setServerEncoding("UTF-8");
					responseData.readFrom(jceIn);
				} catch (Throwable ex) {
					responseData = null;
				}
			} else if (dataType == 3) {
				try {
					responseData = new AssWordAstro();

					JceInputStream jceIn = new JceInputStream(data);
					jceIn.setServerEncoding("UTF-8");
					responseData.readFrom(jceIn);
				} catch (Throwable ex) {
					responseData = null;
				}
			} else if (dataType == 6) {
				try {
					responseData = new AssNovelInfo();

					JceInputStream jceIn = new JceInputStream(data);
					jceIn.setServerEncoding("UTF-8");
					responseData.readFrom(jceIn);
				} catch (Throwable ex) {
					responseData = null;
				}
			} else if (dataType == 5) {
				try {
					responseData = new AssVideoInfo();

					JceInputStream jceIn = new JceInputStream(data);
					jceIn.setServerEncoding("UTF-8");
					responseData.readFrom(jceIn);
				} catch (Throwable ex) {
					responseData = null;
				}
			} else if (dataType == 7) {
				try {
					responseData = new AssAppInfo();

					JceInputStream jceIn = new JceInputStream(data);
					jceIn.setServerEncoding("UTF-8");
					responseData.readFrom(jceIn);
				} catch (Throwable ex) {
					responseData = null;
				}
			} else if (dataType == 8) {
				try {
					responseData = new KuZhanInfo();

					JceInputStream jceIn = new JceInputStream(data);
					jceIn.setServerEncoding("UTF-8");
					responseData.readFrom(jceIn);
				} catch (Throwable ex) {
					responseData = null;
				}
			}

			return responseData;
		}
		return null;
	}
}
