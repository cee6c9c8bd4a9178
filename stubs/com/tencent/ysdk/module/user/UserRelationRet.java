// Stand-in for YSDK's friend-relation answer.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
