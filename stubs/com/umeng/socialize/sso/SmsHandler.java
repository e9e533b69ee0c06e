// Stand-in for the Umeng social SDK: the SMS handler.
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
