/*
 * Serializable record of one purchase: item code and email are fixed at construction, and the
 * order number is set later.
 */
package com.dornetor.sdk.pgbase.data.payment;

import java.io.Serializable;

/**
 * One purchase: the item bought, the buyer's email and the order number the SDK API gave it.
 */
public class PurchaseInfo implements Serializable
{
    private final String itemCode;
    private final String email;
    /**
     * Null until setOrderNo is called; it is the only field that can change, and it is serialized
     * along with the others.
     */
    private String orderNo;

    public PurchaseInfo(String itemCode, String email)
    {
        this.itemCode = itemCode;
        this.email = email;
    }

    public String getItemCode()
    {
        return itemCode;
    }

    public String getEmail()
    {
        return email;
    }

    public String getOrderNo()
    {
        return orderNo;
    }

    public void setOrderNo(String orderNo)
    {
        this.orderNo = orderNo;
    }
}
