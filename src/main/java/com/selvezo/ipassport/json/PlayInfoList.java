/*
 * Wraps a list of PlayInfo entries; the list stays null until setPlayInfo is called.
 */
package com.selvezo.ipassport.json;

import java.util.List;

public class PlayInfoList {

    private List<PlayInfo> PlayInfo;

    public List<PlayInfo> getPlayInfo() {
        return PlayInfo;
    }

    public void setPlayInfo(List<PlayInfo> playInfo) {
        PlayInfo = playInfo;
    }
}
