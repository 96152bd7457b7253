package com.pelnerex.ai.selfai.model;

/** What the business-licence engine reads from a licence: name, address and unified social credit code. */
public class BusinessLicense {
    public String name;
    public String address;
    public String Unicode;
}
