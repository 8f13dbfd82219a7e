/*
 * Groups a query, its result, an uploaded image URI string, assumption texts per query, cached
 * examples keyed by two strings and example input lists into one Serializable object with public
 * mutable fields.
 */
package com.fenvetra.android.alpha;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.android.alpha.fragment.ExamplesFragment$ExamplesCacheInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceState implements Serializable {
	private static final long serialVersionUID = -282793322914476861L;

	public WAQueryResult waQueryResult;
	public WAQuery waQuery;
	public String uploadedImageUriString;
    public ConcurrentHashMap<WAQuery, List<String>> assumptionsText;
    public HashMap<String, HashMap<String, ExamplesFragment$ExamplesCacheInfo>> allExamplesList;
    public HashMap<String, List<String>> allExamplesInputList;
}
