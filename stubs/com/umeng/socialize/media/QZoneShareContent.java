// Stand-in for the Umeng social SDK: the content of a QZone share.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {

    public QZoneShareContent(UMImage image) {
        super(image);
    }
}
