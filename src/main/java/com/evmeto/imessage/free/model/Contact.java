/*
 * Immutable pair of a contact's display name and one phone number, both fixed in the constructor.
 */
package com.evmeto.imessage.free.model;

/**
 * A phone contact: display name and one number.
 */
public class Contact {
    private final String name;
    private final String phoneNumber;

    public Contact(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
