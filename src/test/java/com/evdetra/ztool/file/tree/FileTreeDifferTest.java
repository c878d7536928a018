/*
 * Reads two directory trees into FileTreeNode models and passes the remote one through a JSON
 * encode and decode. It then checks that isSame reports each difference to the listener with its
 * kind, the local-side node's path and the remote node's length. Two reads of the same tree must
 * compare as equal without any listener call.
 */
package com.evdetra.ztool.file.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdetra.ztool.JsonCodecFacade;
import com.evdetra.ztool.file.tree.model.FileTreeNode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTreeDifferTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes each path and text pair under root/www, creating parent directories, and returns that
     * www directory, so node paths begin with "www/".
     */
    private File tree(String root, String... pathsAndTexts) throws Exception {
        File dir = new File(tmp.getRoot(), root + "/www");
        dir.mkdirs();
        for (int i = 0; i < pathsAndTexts.length; i += 2) {
            File f = new File(dir, pathsAndTexts[i]);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), pathsAndTexts[i + 1].getBytes("UTF-8"));
        }
        return dir;
    }

    @Test
    public void reportsWhatTheLocalTreeLacksAndHasInExcessOfTheRemoteOne() throws Exception {
        // The trees share js/app.js, differ in the content of index.html, and each has a file the
        // other lacks.
        File remoteDir = tree("remote", "index.html", "v2", "js/app.js", "same", "img/logo.png", "png");
        File localDir = tree("local", "index.html", "v1", "js/app.js", "same", "old.css", "css");
        FileTreeNode remoteRead = new FileTreeNode();
        FileTreeDiffer.instance.readNode(remoteDir, remoteRead, true);
        // the remote tree reaches the app as JSON
        FileTreeNode remote = JsonCodecFacade.decode(JsonCodecFacade.encode(remoteRead), FileTreeNode.class);
        FileTreeNode local = new FileTreeNode();
        FileTreeDiffer.instance.readNode(localDir, local, true);

        List<String> diffs = new ArrayList<>();
        // thisNode is the remote side. For a deletion it is null, so the length prints as "-".
        boolean same = FileTreeDiffer.instance.isSame(remote, local, (kind, thisNode, thatNode) ->
                diffs.add(kind + ":" + thatNode.getPath() + ":" + (thisNode == null ? "-" : thisNode.getLength())));
        // Sorting gives an order that doesn't depend on how the differ walks the trees.
        Collections.sort(diffs);
        assertFalse(same);
        // index.html changed, with remote length 2 from "v2". logo.png was added with 3 bytes, img
        // was created as a directory of length 0, and old.css was deleted with no remote node.
        assertEquals(List.of(
                DiffListener.DiffKind.FILE_CHANGED + ":www/index.html:2",
                DiffListener.DiffKind.FILE_ADDED + ":www/img/logo.png:3",
                DiffListener.DiffKind.FILE_DELETED + ":www/old.css:-",
                DiffListener.DiffKind.DIR_CREATED + ":www/img:0"), diffs);

        FileTreeNode again = new FileTreeNode();
        FileTreeDiffer.instance.readNode(localDir, again, true);
        FileTreeNode local2 = new FileTreeNode();
        FileTreeDiffer.instance.readNode(localDir, local2, true);
        // Any listener call would add "unexpected", and isSame must return true.
        assertTrue(FileTreeDiffer.instance.isSame(again, local2, (kind, a, b) -> diffs.add("unexpected")));
    }
}
