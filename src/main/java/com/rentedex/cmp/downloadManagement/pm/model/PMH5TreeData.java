package com.rentedex.cmp.downloadManagement.pm.model;

import java.util.List;

/**
 * The agenda's material tree as the server (getPmFileNodeVo4M3) and the offline store give it:
 * tree holds the top nodes, agendaParam the neighbouring topics of the material asked for (absent
 * offline).
 */
public class PMH5TreeData {
    public List<H5TreeAttach> tree;
    public AgendaParam agendaParam;

    /**
     * A node: a folder (it has children) or a material with its file.
     */
    public static class H5TreeAttach {
        public String id;
        public String name;
        public String fileId;
        public String fileType;
        public String path;
        public int isMasterData;
        public List<H5TreeAttach> children;
        public MaterialAuthorityBO materialAuthorityBO;
    }

    /**
     * What the user may do with a material: save it locally, annotate it.
     */
    public static class MaterialAuthorityBO {
        public boolean hasDownload;
        public boolean hasAnnotation;
    }

    /**
     * The topics before and after the current one, by their master material.
     */
    public static class AgendaParam {
        public String previousMaterialId;
        public String nextMaterialId;
        public boolean hasPrevious;
        public boolean hasNext;
    }
}
