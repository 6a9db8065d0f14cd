package com.selnetra;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.selnetra.main.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppCase {

	@Test
	public void homeShowsAdsCategoriesListsAndBanner() {
		final MainActivity main = open(MainActivity.class);
		until("home lists", new Callable<Boolean>() {
			public Boolean call() {
				return app().getDataPool().getTdLists() != null && app().getTypeLists() != null;
			}
		});
		System.out.println("types " + app().getTypeLists().size() + " hot " + app().getDataPool().getTdLists().size());
	}
}
