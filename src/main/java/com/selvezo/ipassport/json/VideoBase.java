/*
 * Groups nine private string fields for a video entry under capitalized names and declares no
 * methods.
 */
package com.selvezo.ipassport.json;

public class VideoBase {
    private String Title;
    private String Status;
    private String CreationTime;
    private String MediaType;
    private String Duration;
    private String TranscodeMode;
    private String CoverURL;
    private String VideoId;
    private String OutputType;
}
