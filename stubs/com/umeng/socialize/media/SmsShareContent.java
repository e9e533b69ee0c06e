// Stand-in for the Umeng social SDK: the content of an SMS share.
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {

    public SmsShareContent(UMImage image) {
        super(image);
    }
}
