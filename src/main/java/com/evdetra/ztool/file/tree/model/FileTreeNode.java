/*
 * Mutable node of a file tree, holding type, name, content md5, path, length, child list and a
 * parent back-link. equals and hashCode look only at type and name, so siblings can be matched by
 * name within a type whatever their md5, path or children.
 */
package com.evdetra.ztool.file.tree.model;

import com.evdetra.ztool.annotation2.JsonTransient;

import java.util.ArrayList;

public class FileTreeNode {

    /*
    树结构 表示文件夹
    两棵树一级一级地diff
     */
    @JsonTransient
    private FileTreeNode parentNode;
    /**
     * The getter returns this live list, and callers add children through it.
     */
    private ArrayList<FileTreeNode> fileTreeNodes = new ArrayList<>();
    /**
     * A new node is NULL until a type is set. NULL marks a placeholder for a counterpart that does
     * not exist.
     */
    private FileType fileType = FileType.NULL;
    private String md5;
    private String name;
    private String path;
    /**
     * Only set for files, and left at 0 otherwise.
     */
    private long length;

    public ArrayList<FileTreeNode> getFileTreeNodes() {
        return fileTreeNodes;
    }

    public FileType getFileType() {
        return fileType;
    }

    public long getLength() {
        return length;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public FileTreeNode getParentNode() {
        return parentNode;
    }

    public String getPath() {
        return path;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentNode(FileTreeNode parentNode) {
        this.parentNode = parentNode;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileTreeNode that = (FileTreeNode) o;

        // A FILE "a" and a DIR "a" are therefore unequal.
        if (fileType != that.fileType) return false;
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal nodes hash alike.
        int result = fileType != null ? fileType.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    public enum FileType {
        FILE, DIR, NULL
    }

}
