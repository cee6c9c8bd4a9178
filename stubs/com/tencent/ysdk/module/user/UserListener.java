// Stand-in for YSDK's sign-in listener.
package com.tencent.ysdk.module.user;

public interface UserListener {
    void OnLoginNotify(UserLoginRet loginRet);

    void OnRelationNotify(UserRelationRet relationRet);

    void OnWakeupNotify(WakeupRet wakeupRet);
}
