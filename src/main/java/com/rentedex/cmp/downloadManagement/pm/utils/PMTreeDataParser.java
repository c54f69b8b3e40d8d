package com.rentedex.cmp.downloadManagement.pm.utils;

import android.text.TextUtils;

import com.rentedex.cmp.downloadManagement.pm.model.PMAttach;
import com.rentedex.cmp.downloadManagement.pm.model.PMH5TreeData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the agenda's material tree into the rows of the tree view (folders and materials, each
 * with its depth), finds the topic's master material and keeps the neighbouring topics.
 */
public class PMTreeDataParser {
    private final List<TreeNode> mTreeNodeList = new ArrayList<>();
    private PMH5TreeData.AgendaParam mAgendaParam;
    private TreeNode mMasterNode;

    /**
     * One row: a folder or a material (its value, a PMAttach) at a depth (0 for the top).
     */
    public static class TreeNode {
        private final Object value;
        private final int level;

        TreeNode(Object value, int level) {
            this.value = value;
            this.level = level;
        }

        public Object getValue() {
            return value;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * A null tree (a failed request) gives no rows, no master and no topics.
     */
    public void parseH5TreeDataToTreeViewData(PMH5TreeData data) {
        mTreeNodeList.clear();
        mMasterNode = null;
        mAgendaParam = data == null ? null : data.agendaParam;
        if (data != null && data.tree != null) {
            add(data.tree, 0);
        }
    }

    private void add(List<PMH5TreeData.H5TreeAttach> nodes, int level) {
        for (PMH5TreeData.H5TreeAttach node : nodes) {
            if (node == null) {
                continue;
            }
            TreeNode treeNode = new TreeNode(toAttach(node), level);
            mTreeNodeList.add(treeNode);
            if (mMasterNode == null && node.isMasterData == 1 && !((PMAttach) treeNode.getValue()).isDirectory()) {
                mMasterNode = treeNode;
            }
            if (node.children != null) {
                add(node.children, level + 1);
            }
        }
    }

    /**
     * The material with the JSON its download needs (filename, fileType, path, extData).
     */
    private static PMAttach toAttach(PMH5TreeData.H5TreeAttach node) {
        PMAttach attach = new PMAttach();
        attach.setMaterialId(node.id);
        attach.setFileId(node.fileId);
        attach.setFilename(node.name);
        attach.setFileType(node.fileType);
        attach.setMasterData(node.isMasterData == 1);
        attach.setDirectory(TextUtils.isEmpty(node.fileId) || node.children != null && !node.children.isEmpty());
        if (node.materialAuthorityBO != null) {
            attach.setCanEdit(node.materialAuthorityBO.hasAnnotation);
            attach.setCanSaveLocal(node.materialAuthorityBO.hasDownload);
        }
        if (!attach.isDirectory()) {
            try {
                JSONObject json = new JSONObject();
                json.put("filename", node.name);
                json.put("fileType", node.fileType == null ? "" : node.fileType);
                json.put("path", node.path);
                json.put("materialId", node.id);
                json.put("fileId", node.fileId);
                JSONObject extData = new JSONObject();
                extData.put("fileId", node.fileId);
                extData.put("lastModified", "");
                json.put("extData", extData);
                attach.setOriginJson(json.toString());
            } catch (Exception ignored) {
            }
        }
        return attach;
    }

    public List<TreeNode> getTreeNodeList() {
        return mTreeNodeList;
    }

    public PMH5TreeData.AgendaParam getAgendaParam() {
        return mAgendaParam;
    }

    /**
     * The topic's master material, or null when the tree has none.
     */
    public TreeNode getMasterNode() {
        return mMasterNode;
    }
}
