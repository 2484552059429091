package com.renvizo.tools;

import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Measures, sorting a JSON list adapter, and merged adapters. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	@Test
	public void measureConvertsKilogramsToGrams() {
		assertEquals(2000, new Measure(Measure.Unit.kg, 2).convertTo(Measure.Unit.g).value, 1e-9);
	}

	@Test
	public void sortingByAPropertyPutsObjectsWithoutItFirst() throws Exception {
		JSONArrayStringPropertyAdapter adapter = new JSONArrayStringPropertyAdapter(RuntimeEnvironment.getApplication(),
				new JSONArray("[{name: 'b'}, {}, {name: 'a'}]"), "name");
		adapter.sortByPropertyAsc("name");
		assertEquals("|a|b", adapter.getItem(0).optString("name") + "|" + adapter.getItem(1).optString("name") + "|"
				+ adapter.getItem(2).optString("name"));
	}

	@Test
	public void mergeAdapterFindsRowsAfterAnEarlierAdapterIsRemoved() {
		ArrayAdapter<String> first = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, new String[] {"a1", "a2"});
		ArrayAdapter<String> second = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, new String[] {"b1"});
		MergeAdapter<String> merged = new MergeAdapter<String>();
		merged.addAdapter(first);
		merged.addAdapter(second);
		assertEquals("b1", merged.getItem(2));
		merged.removeAdapter(first);
		assertEquals("b1", merged.getItem(0));
	}
}
