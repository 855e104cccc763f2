/*
 * Order record used by the pay page: the PayInfo fields plus pay_type and voucher_id, with
 * callback_url in place of async_callback_url. Every field has a setter and none has a getter, so
 * reading it back needs reflection, such as Gson serialization.
 */
package com.galratro.core.common.bean;

/**
 * 支付页使用的订单信息（含支付方式和代金券）
 */
public class PayInfoV2 {
    private int total_charge;
    private String server_id;
    private String role_name;
    private String role_id;
    private String product_name;
    private String product_id;
    private String product_desc;
    private String out_trade_no;
    private String order_no;
    private String callback_url;
    private String access_token;
    /**
     * pay_type and voucher_id are plain strings; no set of allowed values is enforced here.
     */
    private String pay_type;
    private String voucher_id;

    public void setTotal_charge(int total_charge) {
        this.total_charge = total_charge;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setVoucher_id(String voucher_id) {
        this.voucher_id = voucher_id;
    }
}
