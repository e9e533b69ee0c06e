// Stand-in for the Umeng social SDK: a failed sign-in (the stand-in never reports one).
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
