// Stand-in for YSDK's sign-in record.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public String msg = "";
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    String payToken = "";

    public String getPayToken() {
        return payToken;
    }
}
