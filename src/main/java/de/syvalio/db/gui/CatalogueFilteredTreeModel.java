/*
 * Shows the catalogue tree and keeps it in step with the connection's observable id-to-catalogue
 * map for one object type. When a catalogue added to the map is deleted, it is moved under the
 * recycle bin node. When an added catalogue is not deleted, it is inserted under its parent if it
 * is missing there. Catalogues removed from the map are taken out of the tree. shouldHide filters
 * out deleted catalogues that do not lie inside the recycle bin.
 */
package de.syvalio.db.gui;

import de.syvalio.db.global.DBConnection;
import de.syvalio.db.global.DBObject;
import de.syvalio.db.global.DbId;
import de.syvalio.db.model.Catalogue;
import de.syvalio.db.model.FilteredTreeModel;

import java.util.Objects;

import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;

import javax.swing.tree.TreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CatalogueFilteredTreeModel extends FilteredTreeModel<Catalogue> {
    private static final Logger logger = LoggerFactory.getLogger(CatalogueFilteredTreeModel.class);

    private static final long serialVersionUID = -6942311245546268229L;

    /**
     * Recycle bin node: deleted catalogues are collected under it, and anything below it stays
     * visible.
     */
    private final Catalogue recycleDBNode;

    CatalogueFilteredTreeModel(final Catalogue rootCatalogue, final Catalogue recycleDBNode, final DBObject dbObject, final DBConnection dbConnection) {
        super(rootCatalogue);
        this.recycleDBNode = recycleDBNode;
        final ObservableMap<DbId, Catalogue> idToCatalogue = dbConnection.getIdToCatalogue(dbObject);

        idToCatalogue.addListener(
            (MapChangeListener<DbId, Catalogue>) change -> {
                try {
                    if (change.wasAdded()) {
                        final Catalogue addedCatalogue = change.getValueAdded();

                        if (addedCatalogue.isDeleted()) {
                            logger.debug("add {} to recycling bin", addedCatalogue);
                            final Catalogue parent = addedCatalogue.getParent();

                            // A deleted catalogue is detached from its old parent first, unless it
                            // already sits in the bin. It is then appended as the bin's last
                            // child.
                            if (parent != null && !Objects.equals(parent, recycleDBNode)) {
                                removeNodeFromParent(addedCatalogue);
                            }

                            insertNodeInto(addedCatalogue, recycleDBNode, recycleDBNode.getChildCount()); // remove
                            nodeChanged(addedCatalogue);
                        } else { /* restore */
                            final Catalogue parent = addedCatalogue.getParent();
                            logger.debug("add {} to {}", addedCatalogue, parent);

                            if (recycleDBNode.contains(addedCatalogue)) {
                                if (parent != null) {
                                    removeNodeFromParent(addedCatalogue);
                                }

                                Catalogue oldParent = null;

                                try {
                                    logger.warn("not implemented yet");
                                } catch (final Exception e) {
                                    // nothing to do
                                }

                                insertNodeInto(addedCatalogue, oldParent, oldParent.getChildCount());
                                nodeChanged(addedCatalogue);
                                logger.debug("catalogue {} has been restored from parent {} to parent {}", addedCatalogue, parent, oldParent);
                            } else if (parent != null) {
                                // -1 means the catalogue is not yet a child of its parent, so it
                                // is appended once; for a known child only a change event is sent.
                                final int index = getIndexOfChild(parent, addedCatalogue);

                                if (index == -1) {
                                    insertNodeInto(addedCatalogue, parent, parent.getChildCount());
                                }

                                nodeChanged(addedCatalogue);
                            } else {
                                logger.debug("parent of {} is null", addedCatalogue);
                            }
                        }
                    }

                    // Checked separately from wasAdded, so a single change may go through both
                    // branches.
                    if (change.wasRemoved()) {
                        final Catalogue removedCatalogue = change.getValueRemoved();
                        logger.debug("remove {} from {}", removedCatalogue, removedCatalogue.getParent());
                        removeNodeFromParent(removedCatalogue);
                        nodeChanged(removedCatalogue);
                    }
                } catch (final Throwable e) {
                    logger.error(e.getMessage(), e);
                }
            }
        );
    }

    /**
     * True if the node is the recycle bin or has the bin as an ancestor, found by walking parents
     * up to the root.
     */
    private boolean isRecycled(TreeNode node) {
        while (node != null) {
            if (node.equals(recycleDBNode)) {
                return true;
            }

            node = node.getParent();
        }

        return false;
    }

    @Override
    protected boolean shouldHide(Catalogue node) {
        if (null != node) {
            return !isRecycled(node) && node.isDeleted();
        }

        return false;
    }
}
