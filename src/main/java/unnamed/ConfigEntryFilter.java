package unnamed;

import java.util.zip.ZipEntry;

// Accepts APK entries whose name starts with a given prefix.
public final class ConfigEntryFilter extends LambdaBase implements fa {
	
	public static final ConfigEntryFilter instance = new ConfigEntryFilter();

	public ConfigEntryFilter() {
		super(1);
	}

	public final Boolean isConfigEntry(ZipEntry entry) {
		String name = entry.getName();
		Check.checkNotNullExpressionValue(name, StringDecoder.decode("", ""));
		return StringExtensions.startsWith(name, StringDecoder.decode("", ""), false, 2, null);
	}

	@Override
	public Object invoke(Object object) {
		return isConfigEntry((ZipEntry) object);
	}
}
