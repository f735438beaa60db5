/*
 * Name-prefix predicate for APK entries, kept as one shared instance and passed to a Kotlin
 * sequence filter, which calls invoke once for each entry.
 */
package unnamed;

import java.util.zip.ZipEntry;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

// Accepts APK entries whose name starts with a given prefix.
public final class ConfigEntryFilter extends Lambda implements Function1 {
	
	public static final ConfigEntryFilter instance = new ConfigEntryFilter();

	public ConfigEntryFilter() {
		super(1);
	}

	public final Boolean isConfigEntry(ZipEntry entry) {
		String name = entry.getName();
		Intrinsics.checkNotNullExpressionValue(name, StringDecoder.decode("", ""));
		// The prefix test is case-sensitive because ignoreCase is false.
		return StringsKt.startsWith(name, StringDecoder.decode("", ""), false);
	}

	@Override
	public Object invoke(Object object) {
		return isConfigEntry((ZipEntry) object);
	}
}
