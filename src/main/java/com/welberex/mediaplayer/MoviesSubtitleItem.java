/*
 * Parcelable so a list of subtitles can travel in an Intent extra. writeToParcel and
 * createFromParcel must use the same order, text then start then end, or values land in the wrong
 * fields.
 */
package com.welberex.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One subtitle of a movie: its text, shown from mStart until mEnd (milliseconds of the movie).
 */
public class MoviesSubtitleItem implements Parcelable
{
	public String mText;
	public int mStart;
	public int mEnd;

	public MoviesSubtitleItem(String text, int start, int end)
	{
		mText = text;
		mStart = start;
		mEnd = end;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(mText);
		out.writeInt(mStart);
		out.writeInt(mEnd);
	}

	public static final Parcelable.Creator<MoviesSubtitleItem> CREATOR = new Parcelable.Creator<MoviesSubtitleItem>()
	{
		public MoviesSubtitleItem createFromParcel(Parcel in)
		{
			// Java evaluates the arguments left to right, which matches the write order: text,
			// start, end.
			return new MoviesSubtitleItem(in.readString(), in.readInt(), in.readInt());
		}

		public MoviesSubtitleItem[] newArray(int size)
		{
			return new MoviesSubtitleItem[size];
		}
	};
}
