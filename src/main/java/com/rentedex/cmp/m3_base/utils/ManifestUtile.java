package com.rentedex.cmp.m3_base.utils;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads an app package's manifest.json (team, bundleName, version, appId, entry, urlSchemes, automerge). */
public class ManifestUtile {
    public static final String MANIFEST = "manifest.json";

    /** The manifest in the package folder; throws when it is missing or not JSON. */
    public static JSONObject getManifest(String dir) throws Exception {
        File file = new File(dir, MANIFEST);
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
