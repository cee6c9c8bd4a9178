// Stand-in for YSDK's billing: keeps the last order and answers that it was not paid.
package com.tencent.ysdk.module.pay;

public class PayApi {
    private static final PayApi instance = new PayApi();
    public PayBuyGoodsPara goods;

    public static PayApi getInstance() {
        return instance;
    }

    public void buyGoods(PayBuyGoodsPara para, PayListener listener) {
        goods = para;
        PayRet unpaid = new PayRet();
        unpaid.ret = 1;
        listener.OnPayNotify(unpaid);
    }
}
