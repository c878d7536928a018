/*
 * Builds a FileTreeNode tree from disk and compares two such trees. Files get an md5 of their
 * content, and directories get an md5 of their children's md5 strings joined in listing order.
 * Comparison pairs children by type and name, reports each difference to a DiffListener, and
 * clears a shared BooleanHolder so isSame can return whether none was found. Where the second tree
 * lacks a child, a NULL-type placeholder is created and added to it, so comparing changes the
 * second tree.
 */
package com.evdetra.ztool.file.tree;

import com.evdetra.ztool.Md5Utils;
import com.evdetra.ztool.file.tree.model.FileTreeNode;
import com.evdetra.ztool.holder.BooleanHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class FileTreeDiffer {

    /**
     * separator and includeName are per-instance settings, so every caller of this shared instance
     * sees the same values.
     */
    public static FileTreeDiffer instance = new FileTreeDiffer();
    /**
     * Put between names by buildPath and stripped from the end of its result.
     */
    private String separator = "/";
    /*
    true:树的根节点名称会加入path
    false:根节点名称为空
     */
    private boolean includeName = true;

    /**
     * Returns the first sibling equal by FileTreeNode.equals, meaning the same type and name, or
     * null if there is none.
     */
    private static FileTreeNode findNode(List<FileTreeNode> fileTreeNodeList, FileTreeNode pairNode) {
        for (FileTreeNode node : fileTreeNodeList) {
            if (node.equals(pairNode)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Collects names from the node up to the root, then emits them root first. For a root "a" with
     * child "b" and grandchild "c.txt", this gives "a/b/c.txt". With an empty root name it gives
     * "/b/c.txt".
     */
    private String buildPath(final FileTreeNode fileTreeNode) {
        FileTreeNode node = fileTreeNode;
        LinkedList<String> pathNodeList = new LinkedList<>();
        do {
            pathNodeList.add(node.getName());
            node = node.getParentNode();
        } while (null != node);
        StringBuffer stringBuffer = new StringBuffer();
        while (!pathNodeList.isEmpty()) {
            String pathNodeName = pathNodeList.pollLast();
            stringBuffer.append(pathNodeName + separator);
        }
        String path = stringBuffer.toString();
        // Removes the one separator left after the last name.
        path = path.endsWith(separator) ? path.substring(0, path.length() - separator.length()) : path;
        return path;
    }

    /**
     * node comes from the first tree and pairNode from the second. Any difference sets safeBoolean
     * to false, and it is never set back to true. Type pairs not listed in the switches report
     * nothing.
     */
    private void compareNodes(FileTreeNode node, FileTreeNode pairNode, DiffListener listener, BooleanHolder safeBoolean) {
        switch (node.getFileType()) {
            case FILE: {
                switch (pairNode.getFileType()) {
                    case FILE: {
                        if (!node.getMd5().equals(pairNode.getMd5())) {
                            safeBoolean.value = false;
                            listener.onDiff(DiffListener.DiffKind.FILE_CHANGED, node, pairNode);
                        }
                        break;
                    }
                    // A NULL pair is a placeholder, so the file exists only in the first tree.
                    case NULL: {
                        safeBoolean.value = false;
                        listener.onDiff(DiffListener.DiffKind.FILE_MISSING, node, pairNode);
                        break;
                    }
                }
                break;
            }
            case DIR: {
                switch (pairNode.getFileType()) {
                    case DIR: {
                        ArrayList<FileTreeNode> fileTreeNodeList = node.getFileTreeNodes();
                        ArrayList<FileTreeNode> pairList = pairNode.getFileTreeNodes();
                        // Pairing uses equals, so a file "x" facing a directory "x" does not pair.
                        // Instead it is reported as FILE_MISSING against a placeholder, and the
                        // directory is then reported as DIR_EXTRA by the loop below.
                        for (FileTreeNode fileTreeNode : fileTreeNodeList) {
                            //实际上就是一一配对
                            FileTreeNode pair = null;
                            // contains and findNode both scan by equals, so pair is the matching
                            // element of pairList.
                            if (pairList.contains(fileTreeNode)) {
                                pair = findNode(pairList, fileTreeNode);
                            } else {
                                //不存在时创建NULL类型的占位节点
                                pair = new FileTreeNode();
                                // The placeholder is a child of pairNode, and its name and parent
                                // must be set before buildPath walks its parents.
                                pair.setName(fileTreeNode.getName());
                                pair.setFileType(FileTreeNode.FileType.NULL);
                                pair.setParentNode(pairNode);
                                pair.setPath(buildPath(pair));
                                // This list is pairList itself, so the next loop also sees the
                                // placeholder. It is safe to add here because the loop iterates
                                // the first tree's list.
                                pairNode.getFileTreeNodes().add(pair);
                            }
                            // A placeholder has type NULL, so a missing directory recurses into
                            // the DIR/NULL branch below.
                            compareNodes(fileTreeNode, pair, listener, safeBoolean);
                        }
                        // Reports children that exist only in the second tree, passing null for
                        // the first-tree node.
                        for (FileTreeNode fileTreeNode : pairList) {
                            if (!fileTreeNodeList.contains(fileTreeNode)) {
                                int mkindMaybeNull;
                                switch (fileTreeNode.getFileType()) {
                                    case FILE:{
                                        safeBoolean.value = false;
                                        mkindMaybeNull = DiffListener.DiffKind.FILE_EXTRA;
                                        break;
                                    }
                                    case DIR:{
                                        safeBoolean.value = false;
                                        mkindMaybeNull = DiffListener.DiffKind.DIR_EXTRA;
                                        break;
                                    }
                                    // The NULL placeholders just added never equal a first-tree
                                    // child of another type, so they land here and are skipped
                                    // without being reported.
                                    default:
                                        continue;
                                }
                                listener.onDiff(mkindMaybeNull, null, fileTreeNode);
                            }
                        }
                        break;
                    }
                    // Besides DIR_MISSING, every descendant is compared against fresh
                    // placeholders. A missing directory d holding file f therefore also reports
                    // FILE_MISSING for f, and so on down the tree.
                    case NULL: {
                        safeBoolean.value = false;
                        listener.onDiff(DiffListener.DiffKind.DIR_MISSING, node, pairNode);
                        //按node的子节点为pairNode补齐NULL类型的占位节点
                        for (FileTreeNode fileTreeNode :
                                node.getFileTreeNodes()) {
                            FileTreeNode pair;
                            pair = new FileTreeNode();
                            pair.setName(fileTreeNode.getName());
                            pair.setFileType(FileTreeNode.FileType.NULL);
                            pair.setParentNode(pairNode);
                            pair.setPath(buildPath(pair));
                            pairNode.getFileTreeNodes().add(pair);
                            compareNodes(fileTreeNode, pair, listener, safeBoolean);
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Fills fileTreeNode recursively from disk. A fresh node whose path is neither a file nor a
     * directory keeps type NULL and a null name, and gets only a path.
     */
    public final void readNode(File rootDir, FileTreeNode fileTreeNode, boolean rootNode) {
        if (rootDir.isFile()) {
            // Only the root loses its name, and only when includeName is false.
            fileTreeNode.setName(!rootNode || includeName ? rootDir.getName() : "");
            fileTreeNode.setFileType(FileTreeNode.FileType.FILE);
            fileTreeNode.setMd5(Md5Utils.md5OfFile(rootDir));
            fileTreeNode.setLength(rootDir.length());
        } else if (rootDir.isDirectory()) {
            fileTreeNode.setFileType(FileTreeNode.FileType.DIR);
            fileTreeNode.setName(!rootNode || includeName ? rootDir.getName() : "");
            // listFiles returns null for an unreadable directory; it is then read as empty.
            File[] children = rootDir.listFiles();
            if (children == null) {
                children = new File[0];
            }
            // Children's md5 strings are joined here, so the directory md5 changes when any
            // descendant's content, or the listing order, changes. An empty directory hashes the
            // empty string.
            StringBuffer stringBuffer = new StringBuffer();
            //style==> <dir <dir <file>>>
            for (File sfile : children) {
                FileTreeNode childNode = new FileTreeNode();
                // The child is linked to its parent before recursing, because the child's path is
                // built by walking parentNode. The parent's name is already set above for the same
                // reason.
                childNode.setParentNode(fileTreeNode);
                fileTreeNode.getFileTreeNodes().add(childNode);
                readNode(sfile, childNode, false);
                stringBuffer.append(childNode.getMd5());
            }
            String cs = stringBuffer.toString();
            fileTreeNode.setMd5(Md5Utils.md5OfString(cs));
        }
        // Runs last, once name and parent links are set.
        fileTreeNode.setPath(buildPath(fileTreeNode));
    }

    /**
     * The listener hears every difference, because comparison does not stop at the first one. The
     * result is true only if none was found.
     */
    public final boolean isSame(FileTreeNode localTreeNode, FileTreeNode serverTreeNode, DiffListener listener) {
        BooleanHolder safeBoolean = new BooleanHolder();
        safeBoolean.value = true;
        compareNodes(localTreeNode, serverTreeNode, listener, safeBoolean);
        return safeBoolean.value;
    }
}
