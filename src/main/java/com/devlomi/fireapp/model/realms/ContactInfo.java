package com.devlomi.fireapp.model.realms;

import io.realm.RealmObject;

//a contact shared in a message
public class ContactInfo extends RealmObject {
    private String name;
    private String phone;

    public ContactInfo() {
    }

    public ContactInfo(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
