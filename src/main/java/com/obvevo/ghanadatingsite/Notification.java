/*
 * Plain holder for one notification; NotificationAdapter shows Text and CreatedAt.
 */
package com.obvevo.ghanadatingsite;

public class Notification {
    public String Text;
    public String ClickType;
    public String ClickValue;
    public String CreatedAt;
}
