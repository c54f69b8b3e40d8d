package com.rentedex.cpm.lib_cardbag.bean;

import java.util.List;

/**
 * The files handed to the upload screen.
 */
public class LocalFileInfo {
    private List<LocalFileData> list;

    public List<LocalFileData> getList() {
        return list;
    }

    public void setList(List<LocalFileData> list) {
        this.list = list;
    }
}
