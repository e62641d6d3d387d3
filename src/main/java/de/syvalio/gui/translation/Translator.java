package de.syvalio.gui.translation;

import de.syvalio.api.unit.SystemUnits;
import de.syvalio.api.unit.interfaces.IUnit;
import de.syvalio.gui.translation.format.DecimalScientificFormat;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translates keys through the resource bundle of the current locale and holds the current unit system.
 */
public final class Translator {

    /**
     * Is told when the locale changes.
     */
    @FunctionalInterface
    public interface LocaleListener {
        void localeChanged(Locale oldValue, Locale newValue);
    }

    private static final Logger logger = LoggerFactory.getLogger(Translator.class);

    private static final ReadOnlyObjectWrapper<SystemUnits> UNIT = new ReadOnlyObjectWrapper<>(SystemUnits.SI);
    private static final List<WeakReference<LocaleListener>> LOCALE_LISTENERS = new CopyOnWriteArrayList<>();

    private static volatile Locale locale = Locale.getDefault();
    @Nullable
    private static volatile ResourceBundle bundle;

    private Translator() {
    }

    /**
     * Loads the bundle for the locale and tells the locale listeners.
     *
     * @param baseName the base name of the resource bundle
     * @param newLocale the locale
     */
    public static void initTranslator(@NotNull final String baseName, @NotNull final Locale newLocale) {
        final Locale oldLocale = locale;
        bundle = ResourceBundle.getBundle(baseName, newLocale);
        locale = newLocale;
        for (final WeakReference<LocaleListener> reference : LOCALE_LISTENERS) {
            final LocaleListener listener = reference.get();
            if (listener == null) {
                LOCALE_LISTENERS.remove(reference);
            } else {
                listener.localeChanged(oldLocale, newLocale);
            }
        }
    }

    public static Locale locale() {
        return locale;
    }

    /**
     * @param key the key
     * @return the text of the key, or the key itself when the bundle lacks it
     */
    public static String translate(final String key) {
        final ResourceBundle current = bundle;
        if (current == null || key == null) {
            return key;
        }
        try {
            return current.getString(key);
        } catch (final MissingResourceException e) {
            logger.trace("no translation for {}", key);
            return key;
        }
    }

    /**
     * @param key  the key of a {@link MessageFormat} pattern
     * @param args the arguments of the pattern
     * @return the formatted text
     */
    public static String translate(final String key, final Object... args) {
        return new MessageFormat(translate(key), locale).format(args);
    }

    /**
     * Formats each unit argument as its value and symbol in the given unit system.
     */
    public static String translate(final String key, final SystemUnits unit, final IUnit... args) {
        final DecimalScientificFormat format = new DecimalScientificFormat(3);
        final Object[] texts = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            texts[i] = args[i].getValue(unit, format) + " " + args[i].getSymbol(unit);
        }
        return translate(key, texts);
    }

    public static String translate(final Translatable translatable) {
        return translatable.translate();
    }

    public static SystemUnits unit() {
        return UNIT.get();
    }

    /**
     * Sets the current unit system; the listeners of {@link #unitProperty()} are told when it changes.
     */
    public static void unit(@NotNull final SystemUnits unit) {
        UNIT.set(unit);
    }

    public static ReadOnlyObjectProperty<SystemUnits> unitProperty() {
        return UNIT.getReadOnlyProperty();
    }

    /**
     * Adds a listener that is held weakly: it is dropped once nothing else refers to it.
     */
    public static void addWeakLocaleListener(@NotNull final LocaleListener listener) {
        LOCALE_LISTENERS.add(new WeakReference<>(listener));
    }
}
