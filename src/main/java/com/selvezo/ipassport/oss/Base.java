/*
 * Holds an OSS client that subclasses use after setOss supplies it.
 */
package com.selvezo.ipassport.oss;

import com.alibaba.sdk.android.oss.OSS;

public class Base {
    protected OSS oss;

    public void setOss(OSS oss) {
        this.oss = oss;
    }

}
