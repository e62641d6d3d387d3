/*
 * Swing panel that shows a material's info text beside its manufacturer logo and its insertion and
 * change dates, plus up to five image thumbnails for locked materials. The text area is two-way
 * bound to the material's info text, and its editability is tied to the locked property through
 * BindingUtil. Changes to the material's product info or id run updateProductInfo, which sets the
 * logo and loads thumbnails through the database connection singleton. Hovering a thumbnail shows
 * a larger copy in a floating window above it. Pressing the enabled logo opens the product info in
 * the system browser.
 */
package de.syvalio.db.gui;

import de.syvalio.db.IMaterial;
import de.syvalio.db.global.DBConnection;
import de.syvalio.db.util.EmptyIcon;
import de.syvalio.gui.BindingUtil;
import de.syvalio.gui.JTranslatedLabel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URI;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleStringProperty;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class InfoMatPanel extends JPanel implements MouseListener {

    private static final long serialVersionUID = -5_072780_979816785593L;

    private static final Logger logger = LoggerFactory.getLogger(InfoMatPanel.class);

    /**
     * Fixed number of thumbnail slots; images beyond this count are logged and not shown.
     */
    private static final int MAX_IMAGES = 5;
    /**
     * Width in pixels that hover previews are scaled to; it is also used to keep the preview
     * window inside the screen's right edge.
     */
    private static final int BIG_IMAGE_WIDTH = 350;

    private final JTextArea infoText;
    private final JLabel logo;
    private final BigImage bigImage;
    private final ImageComponent[] imageComponent = new ImageComponent[MAX_IMAGES];

    private final IMaterial data;

    /**
     * Local mirror bound to the material's product info, so that a change listener can refresh the
     * logo and thumbnails whenever that value changes.
     */
    private final Property<String> productInfoProperty = new SimpleStringProperty();

    /**
     * A zone is attached because an Instant carries no calendar fields and cannot be formatted as
     * a local date without one.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withZone(ZoneId.systemDefault());

    /**
     * Panel for showing the info text of a material.
     */
    InfoMatPanel(IMaterial data, Window owner) {
        this.data = data;

        setLayout(new GridBagLayout());

        // Each thumbnail reports hover events to this panel, which shows or hides the big preview.
        for (int i = 0; i < MAX_IMAGES; ++i) {
            imageComponent[i] = new ImageComponent();
            imageComponent[i].setPreferredSize(new Dimension(90, 90));
            imageComponent[i].addMouseListener(this);
        }

        bigImage = new BigImage(owner);

        infoText = new JTextArea();
        BindingUtil.bindNotEditable(data.lockedProperty(), infoText);
        BindingUtil.bindBidirectional(infoText, data.infoTextProperty());
        infoText.setLineWrap(true);
        infoText.setWrapStyleWord(true);
        infoText.setCaretPosition(0);

        JScrollPane infoScrollPane = new JScrollPane(infoText);
        infoScrollPane.setPreferredSize(new Dimension(100, 250));

        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 1;
        // The text area spans four rows, so it sits beside the logo, both date rows and the
        // thumbnail row, and takes all spare space.
        gc.gridheight = 4;
        gc.insets = new Insets(11, 11, 11, 0);
        gc.anchor = GridBagConstraints.CENTER;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.weighty = 1.0;

        add(infoScrollPane, gc);

        logo = new JLabel();
        logo.setPreferredSize(new Dimension(140, 30));
        logo.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        logo.setHorizontalAlignment(SwingConstants.LEFT);
        logo.setDisabledIcon(new EmptyIcon());
        // The logo stays disabled until updateProductInfo finds product info for a locked
        // material.
        logo.setEnabled(false);
        logo.addMouseListener(this);
        gc.gridx = 1;
        gc.gridy = 0;
        gc.gridwidth = 2;
        gc.gridheight = 1;
        gc.insets = new Insets(11, 7, 0, 0);
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.NONE;
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        add(logo, gc);

        JLabel eingefuegt = new JTranslatedLabel.Colon("label.insertDate");
        gc.gridx = 1;
        gc.gridy = 1;
        gc.gridwidth = 2;
        gc.gridheight = 1;
        gc.insets = new Insets(11, 11, 0, 0);
        gc.anchor = GridBagConstraints.EAST;
        add(eingefuegt, gc);
        JTextField einDatum = new JTextField("---", 7);
        einDatum.setEditable(false);
        einDatum.setHorizontalAlignment(SwingConstants.CENTER);
        // The field keeps its placeholder until the insertion date property changes;
        // instantToString maps missing or non-positive dates back to the placeholder.
        data.insertionDateProperty().addListener((observable, oldValue, newValue) -> einDatum.setText(instantToString(newValue)));
        gc.gridx = 3;
        gc.gridy = 1;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.insets = new Insets(11, 11, 0, 0);
        gc.anchor = GridBagConstraints.WEST;
        add(einDatum, gc);

        JLabel aktualisiert = new JTranslatedLabel.Colon("label.updateDate");
        gc.gridx = 1;
        gc.gridy = 2;
        gc.gridwidth = 2;
        gc.gridheight = 1;
        // The lock state is read once here. With a thumbnail row, the last thumbnail supplies the
        // right margin; otherwise these date fields form the rightmost column and get an 11-pixel
        // right inset.
        if (data.getIsLocked()) {
            gc.insets = new Insets(3, 11, 0, 0);
        } else {
            gc.insets = new Insets(3, 11, 0, 11);
        }
        gc.anchor = GridBagConstraints.EAST;
        add(aktualisiert, gc);
        JTextField aktDatum = new JTextField("---", 7);
        aktDatum.setEditable(false);
        aktDatum.setHorizontalAlignment(SwingConstants.CENTER);
        data.dateOfChangeProperty().addListener((observable, oldValue, newValue) -> aktDatum.setText(instantToString(newValue)));
        gc.gridx = 3;
        gc.gridy = 2;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        if (data.getIsLocked()) {
            gc.insets = new Insets(5, 11, 0, 0);
        } else {
            gc.insets = new Insets(5, 11, 0, 11);
        }
        gc.anchor = GridBagConstraints.WEST;
        add(aktDatum, gc);

        // Thumbnails fill columns 1 to 5 of row 3 and are added only for a material that is locked
        // at construction time; later lock changes neither add nor remove them.
        if (data.getIsLocked()) {
            gc.gridx = 0;
            gc.gridy = 3;
            gc.gridwidth = 1;
            gc.gridheight = 1;
            gc.insets = new Insets(30, 7, 0, 0);
            gc.anchor = GridBagConstraints.WEST;
            gc.fill = GridBagConstraints.VERTICAL;
            for (int i = 0; i < MAX_IMAGES; ++i) {
                gc.gridx += 1;
                // Only the fifth and last thumbnail gets a right inset, which closes the row with
                // a 7-pixel margin.
                if (i == 4) {
                    gc.insets = new Insets(30, 7, 0, 7);
                }
                add(imageComponent[i], gc);
            }
        }

        // The listener is added before binding, so the value pulled in by bind can trigger the
        // first update. Id changes also refresh, because a different material may carry the same
        // product info text.
        productInfoProperty.addListener((observable, oldValue, newValue) -> updateProductInfo(data));
        productInfoProperty.bind(data.productInfoProperty());
        data.idProperty().addListener((observable, oldValue, newValue) -> updateProductInfo(data));
    }

    /**
     * For a locked material, a product info of exactly one space counts as none: the logo is
     * disabled and loses its tooltip. Any other value enables the logo, shows the manufacturer's
     * icon and uses the info as the tooltip. Thumbnails then load for the material id. For an
     * unlocked material the logo is disabled, and id 0 clears all thumbnails.
     */
    private void updateProductInfo(IMaterial data) {
        logger.trace("updating info for {}", data);
        if (data.lockedProperty().get()) {
            if (" ".equals(data.getProductInfo())) {
                logo.setEnabled(false);
                logo.setToolTipText(null);
            } else {
                logo.setEnabled(true);
                ImageIcon logoIcon = DBConnection.getInstance().getLogoIcon(data.getManufacturerNr(), false);
                logo.setIcon(logoIcon);
                logo.setToolTipText(data.getProductInfo());
            }

            updateImage(data.getId());
        } else {
            logo.setEnabled(false);
            updateImage(0);
        }
    }


    /**
     * Fills slots in list order and blanks the rest. For example, 2 files set slots 0 and 1 and
     * clear slots 2 to 4, while 7 files fill all 5 slots and log the last 2.
     */
    private void updateImage(int materialNr) {
        logger.trace("updating images for material {}", materialNr);

        List<File> displayedImages = getMaterialImages(materialNr);
        int i = 0;
        for (File imageFile : displayedImages) {
            if (i < MAX_IMAGES) {
                imageComponent[i++].setImage(imageFile);
            } else {
                logger.error("no space left for {}", imageFile.getName());
            }
        }
        for (int j = i; j < MAX_IMAGES; j++) {
            imageComponent[j].setImage(null);
        }
    }

    @NotNull
    private static List<File> getMaterialImages(int materialNr) {
        // Id 0 is what updateProductInfo passes for unlocked materials; it yields an empty list
        // without a database query.
        if (materialNr == 0) {
            return Collections.emptyList();
        }

        return DBConnection.getInstance().getMaterialImages(materialNr);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Only a press on the enabled logo acts. The product info is treated as a URI and opened
        // in the system browser when the desktop API is available, and URI syntax or browse errors
        // are logged, not thrown.
        if (e.getSource().equals(logo) && logo.isEnabled()) {

            String uri = data.getProductInfo();
            if (uri != null && !" ".equals(uri)) {
                if (Desktop.isDesktopSupported()) {
                    try {
                        Desktop.getDesktop().browse(new URI(uri));
                    } catch (Exception ex) {
                        logger.error(ex.getMessage(), ex);
                    }
                }
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (e.getSource() instanceof ImageComponent) {
            ImageComponent imgComp = (ImageComponent) e.getSource();
            if (imgComp.isShowing()) {
                // Keeps the preview inside the current screen. For a screen starting at x 0 and
                // 1920 wide, any thumbnail right of 1920 - 350 - 10 = 1560 has its preview moved
                // left to x 1560.
                double x = imgComp.getLocationOnScreen().getX();
                Rectangle bounds = imgComp.getGraphicsConfiguration().getBounds();
                if (x > bounds.width + bounds.getLocation().x - BIG_IMAGE_WIDTH - 10) {
                    x = bounds.width + bounds.getLocation().x - BIG_IMAGE_WIDTH - 10;
                }
                double y = imgComp.getLocationOnScreen().getY();

                // Empty slots have no file and show no preview.
                if (imgComp.getImgFile() != null) {
                    bigImage.setImage(imgComp.getImgFile());

                    // The preview's bottom edge sits 7 pixels above the thumbnail's top, and the
                    // window is sized to the scaled image.
                    bigImage.setLocation((int) x, (int) y - bigImage.getImageHeight() - 7);
                    bigImage.setSize(bigImage.getImageWidth(), bigImage.getImageHeight());
                    bigImage.setVisible(true);
                }
            }
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (e.getSource() instanceof ImageComponent) {
            // Leaving any thumbnail hides the preview, whichever thumbnail opened it.
            bigImage.setVisible(false);
        }
    }

    /**
     * The material goes to the data object that this panel's bindings and listeners observe;
     * resetting the caret shows the new text from its start.
     */
    public void setData(IMaterial material) {
        data.setMaterial(material);
        infoText.setCaretPosition(0);
    }

    private String instantToString(Instant date) {
        // Null, the epoch itself and earlier instants all show the placeholder. An instant one day
        // after the epoch, for example, is formatted as a medium local date in the system zone.
        if (date == null || date.isBefore(Instant.EPOCH) || Objects.equals(date, Instant.EPOCH)) {
            return "---";
        }
        return DATE_TIME_FORMATTER.format(date);
    }

    /**
     * Undecorated window owned by the given window, holding one centered label around a shared
     * icon.
     */
    static class BigImage extends JWindow {

        private static final long serialVersionUID = -5_183631_214166890213L;
        private ImageIcon icon;

        /**
         * Floating window that shows a material image.
         * It appears when hovering over a material image.
         */
        BigImage(Window owner) {
            super(owner);

            JPanel contentPane = new JPanel();
            contentPane.setLayout(new BorderLayout());

            icon = new ImageIcon();
            contentPane.add(new JLabel(icon, SwingConstants.CENTER), BorderLayout.CENTER);

            setContentPane(contentPane);
        }

        /**
         * Replaces the image inside the existing icon, so the label needs no new icon; a height of
         * -1 keeps the aspect ratio at the fixed preview width.
         */
        void setImage(File imageFile) {
            final Image image = Toolkit.getDefaultToolkit().getImage(imageFile.getAbsolutePath());
            final Image scaledImg = image.getScaledInstance(InfoMatPanel.BIG_IMAGE_WIDTH, -1, Image.SCALE_SMOOTH);
            icon.setImage(scaledImg);
        }

        int getImageHeight() {
            return icon.getImage().getHeight(null);
        }

        int getImageWidth() {
            return icon.getImage().getWidth(null);
        }
    }

    static class ImageComponent extends JComponent {
        private static final long serialVersionUID = 6_497181_619821466230L;

        /**
         * Thumbnail scaled to 90 pixels wide; null when the slot is empty.
         */
        @Nullable private Image scaledImage;

        @Nullable private File imgFile;

        /**
         * A null file clears both the image and the file, so hovering no longer shows a preview.
         * Otherwise the image is scaled to the 90-pixel slot width with its aspect ratio kept, and
         * the component is repainted.
         */
        void setImage(File file) {
            scaledImage = null;
            if (file != null) {
                imgFile = file;
                final Image image = Toolkit.getDefaultToolkit().getImage(file.getAbsolutePath());
                scaledImage = image.getScaledInstance(90, -1, Image.SCALE_SMOOTH);
            } else {
                imgFile = null;
            }
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            // An empty slot is painted in the background color over a fixed 200 by 250 area.
            if (scaledImage != null) {
                g.drawImage(scaledImage, 0, 0, this);
            } else {
                g.setColor(getBackground());
                g.fillRect(0, 0, 200, 250);
            }
        }

        @Nullable
        File getImgFile() {
            return imgFile;
        }
    }
}
