// Stand-in for the Umeng social SDK: the content of a Weibo share.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {

    public SinaShareContent() {
        super(null);
    }
}
