/*
 * Wraps a list of YouTubeInfo so it can travel as one Serializable object. Java serialization
 * succeeds only if the list implementation and every element are serializable themselves.
 */
package com.cysanix.card.alarm.data;

import java.io.Serializable;
import java.util.List;

public class YouTubeInfoSet implements Serializable
{
    private static final long serialVersionUID = 3L;

    /**
     * The constructor and the setter store the given reference without copying it, and null is
     * accepted.
     */
    private List<YouTubeInfo> mYouTubeInfoList;

    public YouTubeInfoSet(List<YouTubeInfo> youTubeInfoList)
    {
        setYouTubeInfoList(youTubeInfoList);
    }

    public List<YouTubeInfo> getYouTubeInfoList()
    {
        return mYouTubeInfoList;
    }

    public void setYouTubeInfoList(List<YouTubeInfo> youTubeInfoList)
    {
        this.mYouTubeInfoList = youTubeInfoList;
    }



}
