/*
 * Links each supported language to a flag image that is read from the class path when the enum
 * loads. The file name is the lowercase constant name, so DE loads
 * /de/syvalio/db/resources/flags/30/de.png, and any new constant needs a matching image.
 */
package de.syvalio.db.global;

import de.syvalio.util.WufiLanguage;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public enum LanguageFlags{
    DE(WufiLanguage.GERMAN),
    EN(WufiLanguage.ENGLISH),
    FI(WufiLanguage.FINNISH),
    PL(WufiLanguage.POLISH),
    FR(WufiLanguage.FRENCH),
    NO(WufiLanguage.NORWEGIAN),
    SV(WufiLanguage.SWEDISH),
    ES(WufiLanguage.SPANISH),
    IT(WufiLanguage.ITALIAN),
    PT(WufiLanguage.PORTUGUESE),
    CS(WufiLanguage.CZECH),
    JA(WufiLanguage.JAPANESE),
    ZH(WufiLanguage.CHINESE),
    KO(WufiLanguage.KOREAN);

    /**
     * Image icon that remembers the URL it was loaded from.
     */
    private static class Icon extends ImageIcon{
        private static final long serialVersionUID = 2387124958696909079L;
        private final transient URL location;

        public Icon(final URL location){
            super(location);
            this.location = location;
        }
    }

    private final WufiLanguage wufiLanguage;
    private final Icon icon;

    LanguageFlags(final WufiLanguage language) {
        this.wufiLanguage = language;

        final URL iconPath = LanguageFlags.class
                .getResource("/de/syvalio/db/resources/flags/30/" + name().toLowerCase() + ".png");
        icon = new Icon(iconPath);
    }

    /**
     * The id is the declaration position, so DE is 0 and KO is 13. Reordering or inserting
     * constants changes every later id.
     */
    public int id() {
        return ordinal();
    }

    public WufiLanguage language() {
        return wufiLanguage;
    }

    public Image icon() {
        return icon.getImage();
    }

    public URL iconUrl() {
        // Returns the URL that was passed to the icon, which is null if getResource found no image
        // at that path.
        return icon.location;
    }
}
