/*
 * Groups one playback stream's attributes as public mutable fields with no accessors or checks;
 * unset strings stay null and numbers stay zero.
 */
package com.selvezo.ipassport.json;

public class PlayInfo {

    public String Format;

    public String Bitrate;

    public int Height;

    public long Size;

    public int Encrypt;

    public String PlayURL;

    public int Width;

    public String JobId;

    public String Duration;

    public String StreamType;

    public String Definition;

    public String CreationTime;

    public String ModificationTime;

    public String PreprocessStatus;

    public String Status;
}
