package com.rentedex.cmp.m3_base.entity;

/** A package shipped with the app: its zip md5. */
public class PreparatoryEntity {
    public String md5;
}
