/*
 * Lazy, process-wide singleton. getInstance is synchronized, so concurrent first calls create one
 * instance; payMethod stays null until set.
 */
package com.icbc.ndf.jft.jftapplication;

/**
 * 保存当前支付方式，支付结果返回时取值
 */
public class PhoneApplication {

    private static PhoneApplication instance;

    public String payMethod;

    public static synchronized PhoneApplication getInstance() {
        if (instance == null) {
            instance = new PhoneApplication();
        }
        return instance;
    }
}
