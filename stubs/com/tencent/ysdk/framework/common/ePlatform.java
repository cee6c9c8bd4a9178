// Stand-in for YSDK's sign-in platforms.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    Guest
}
