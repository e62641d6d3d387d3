/*
 * Reads the application's version and internal name once, from a version.properties resource next
 * to this class, into a single instance created when the class loads. The static accessors all
 * read from that instance. The version text is parsed as a semantic version after any build suffix
 * is removed. A shared boolean property controls whether the version is shown.
 */
package de.syvalio.db.gui;

import com.github.zafarkhaja.semver.Version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringVersion
{
	private static final Logger	logger	= LoggerFactory.getLogger(StringVersion.class);

	private static final StringVersion instance = new StringVersion();

	private final String		versionString;

	private final Version		version;

	private final String		internalName;

	private BooleanProperty showVersion = new SimpleBooleanProperty(true);

	private StringVersion()
	{
		Properties prop = new Properties();
		try (InputStream in = StringVersion.class.getResourceAsStream("version.properties"))
		{
			// On an IOException the error is logged and the properties stay empty, so the defaults
			// below apply.
			prop.load(in);
		}
		catch (IOException e)
		{
			logger.error(e.getMessage(), e);
		}
		versionString = prop.getProperty("version", "Version not found");
		String version = versionString;
		// strip the "-IB" or "-FB" build suffix before parsing the semantic version
		if (versionString.contains("-IB"))
		{
			// The suffix is removed before parsing; for example "1.2.3-IB7" becomes "1.2.3". The
			// full text stays in versionString.
			version = versionString.substring(0, versionString.indexOf("-IB"));
		}
		else if (versionString.contains("-FB"))
		{
			version = versionString.substring(0, versionString.indexOf("-FB"));
		}
		this.version = Version.valueOf(version);
		internalName = prop.getProperty("name", "material-database");
	}

	/**
	 * Returns the live property itself, so callers can bind to it or listen to it.
	 */
	protected static BooleanProperty showVersion()
	{
		return instance.showVersion;
	}

	public static String getVersionString()
	{
		return instance.versionString;
	}

	public static Version getVersion()
	{
		return instance.version;
	}

	public static void showVersion(boolean showVersion)
	{
		instance.showVersion.set(showVersion);
	}

	public static String getInternalProjectName()
	{
		return instance.internalName;
	}
}
