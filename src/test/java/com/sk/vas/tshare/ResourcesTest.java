/*
 * Robolectric test that reads the app's Java source files as text. For each file it finds the
 * layouts and view ids the file names. It inflates those layouts under the app theme and gathers
 * every view id in them. It reports each id name that none of the file's layouts contains. The
 * results from all files are gathered into one list, so a single failure shows every gap.
 */
package com.sk.vas.tshare;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /** Each class's layouts inflate, and hold every view id the class looks up. */
    @Test
    public void everyLayoutHoldsTheViewsItsClassLooksUp() throws Exception {
        // The app theme is applied so views that need theme attributes can inflate.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        List<String> missing = new ArrayList<>();
        List<Path> sources;
        // The path is relative, so the test has to run from the module's directory.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java/com/sk/vas/tshare"))) {
            sources = files.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path source : sources) {
            String code = new String(Files.readAllBytes(source), StandardCharsets.UTF_8);
            // A plain text match also picks up names that appear in comments or strings.
            Set<String> layouts = names(code, "R\\.layout\\.(\\w+)");
            // Files that name no layout are skipped.
            if (layouts.isEmpty()) continue;
            // Ids from all the layouts a file names are pooled, so an id may come from any of
            // them.
            Set<Integer> found = new LinkedHashSet<>();
            for (String layout : layouts) {
                int id = context.getResources().getIdentifier(layout, "layout", context.getPackageName());
                // Inflating with no parent attaches nothing, and the whole tree is returned for
                // collecting.
                collect(LayoutInflater.from(context).inflate(id, null), found);
            }
            for (String name : names(code, "R\\.id\\.(\\w+)")) {
                // An unknown id name resolves to 0, which is never among the collected ids, so it
                // is reported.
                if (!found.contains(context.getResources().getIdentifier(name, "id", context.getPackageName()))) {
                    missing.add(source.getFileName() + ": " + name);
                }
            }
        }
        // Comparing with an empty list puts every missing entry in the failure message.
        assertEquals(new ArrayList<String>(), missing);
    }

    private static Set<String> names(String code, String regex) {
        Set<String> names = new LinkedHashSet<>();
        Matcher m = Pattern.compile(regex).matcher(code);
        while (m.find()) names.add(m.group(1));
        // The names come back in first-seen order with duplicates removed.
        return names;
    }

    private static void collect(View view, Set<Integer> ids) {
        // Views without an id add -1, which never matches a resolved name.
        ids.add(view.getId());
        if (view instanceof ViewGroup) {
            // Walks the tree depth first, collecting the ids of nested groups as well.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), ids);
        }
    }
}
