package com.valnorix.flydoumangguo.controller.adsmogoconfigsource;

import com.valnorix.flydoumangguo.model.obj.Extra;
import com.valnorix.flydoumangguo.model.obj.Ration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One parsed config: its extra and its rations, sorted by priority (lowest number first; equal
 * priorities keep their order).
 */
public class FlydoumangguoConfigData {
	private final Extra extra;
	private final List<Ration> rationList;

	public FlydoumangguoConfigData(Extra extra, List<Ration> rations) {
		this.extra = extra;
		// Copied, so the caller's list is neither reordered nor affected by later changes to it;
		// rations must not be null.
		List<Ration> sorted = new ArrayList<Ration>(rations);
		// Collections.sort is stable: priorities 2, 1, 1 for a, b, c give b, c, a.
		Collections.sort(sorted, new Comparator<Ration>() {
			@Override
			public int compare(Ration a, Ration b) {
				return Integer.compare(a.priority, b.priority);
			}
		});
		this.rationList = Collections.unmodifiableList(sorted);
	}

	public Extra getExtra() {
		return extra;
	}

	public List<Ration> getRationList() {
		return rationList;
	}
}
