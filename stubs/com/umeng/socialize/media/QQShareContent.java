// Stand-in for the Umeng social SDK: the content of a QQ share.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {

    public QQShareContent(UMImage image) {
        super(image);
    }
}
