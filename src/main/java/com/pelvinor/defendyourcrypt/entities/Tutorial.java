/*
 * Shows a tutorial as pages, each made of an image and a centred caption, with only the current
 * page visible. The constructor builds both lists and shows page 0. update then moves between
 * pages on key or mouse input. Stepping past the last page clamps back to it and sets the
 * completed flag, which the owner polls through completed() and clears with restart(). Whether a
 * tutorial was seen is kept as a boolean in the PREF_NAME preferences store.
 */
package com.pelvinor.defendyourcrypt.entities;

import com.badlogic.gdx.utils.Array;
import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.Constants;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiGroup;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.SpiText;
import com.pelvinor.spiller.SpiU;
import com.pelvinor.spiller.plugin.store.SpiPreferences;

public class Tutorial extends SpiGroup {
	/**
	 * Set only when a forward step overshoots the last page, and cleared only by restart().
	 */
	private boolean _completed;
	/**
	 * Index shared by both lists; showPages clamps it to 0..size-1 before use.
	 */
	private int _page = 0;
	private int _tutNum;
	/**
	 * Parallel to _aDescriptions: index i in both lists is the same page.
	 */
	private Array<SpiSprite> _aPages;
	private Array<SpiText> _aDescriptions;

	public Tutorial(int tutNumber) {
		super();
		_tutNum = tutNumber;
		_aPages = new Array<SpiSprite>();
		_aDescriptions = new Array<SpiText>();
		// Tutorial 0 has seven pages, with string keys TUT_0_1 to TUT_0_7. Every other number has
		// three pages, TUT_n_1 to TUT_n_3.
		if (tutNumber == 0) {
			for (int i = 1; i <= 7; i++) {
				SpiSprite img = new SpiSprite(0, 0);
				img.loadGraphic(String.format(Assets.tutImage, tutNumber, i));
				_aPages.add(img);
				add(img);
				SpiText desc = new SpiText(38, 0, 404);
				desc.setAlignment("center");
				desc.setTextField(Assets.fontFile, Assets.fontImage);
				desc.setText(SpiG.getString("TUT_" + tutNumber + "_" + i));
				// Centres the caption. For example, a screen width of 480 and a caption width of
				// 404 give x = 240 - 202 = 38.
				desc.x = SpiG.width / 2 - desc.width / 2;
				desc.y = 190;
				_aDescriptions.add(desc);
				add(desc);
			}
		} else {
			SpiSprite firstImg = new SpiSprite(0, 0);
			firstImg.loadGraphic(String.format(Assets.tutImage, tutNumber, 1));
			_aPages.add(firstImg);
			add(firstImg);
			SpiText firstDesc = new SpiText(38, 0, 404);
			firstDesc.setAlignment("center");
			firstDesc.setTextField(Assets.fontFile, Assets.fontImage);
			firstDesc.setText(SpiG.getString("TUT_" + tutNumber + "_1"));
			firstDesc.x = SpiG.width / 2 - firstDesc.width / 2;
			firstDesc.y = 190;
			_aDescriptions.add(firstDesc);
			add(firstDesc);

			SpiSprite secondImg = new SpiSprite(0, 0);
			secondImg.loadGraphic(String.format(Assets.tutImage, tutNumber, 2));
			_aPages.add(secondImg);
			add(secondImg);
			SpiText secondDesc = new SpiText(38, 0, 404);
			secondDesc.setAlignment("center");
			secondDesc.setTextField(Assets.fontFile, Assets.fontImage);
			secondDesc.setText(SpiG.getString("TUT_" + tutNumber + "_2"));
			secondDesc.x = SpiG.width / 2 - secondDesc.width / 2;
			secondDesc.y = 190;
			_aDescriptions.add(secondDesc);
			add(secondDesc);

			SpiSprite thirdImg = new SpiSprite(0, 0);
			thirdImg.loadGraphic(String.format(Assets.tutImage, tutNumber, 3));
			_aPages.add(thirdImg);
			add(thirdImg);
			SpiText thirdDesc = new SpiText(38, 0, 404);
			thirdDesc.setAlignment("center");
			thirdDesc.setTextField(Assets.fontFile, Assets.fontImage);
			thirdDesc.setText(SpiG.getString("TUT_" + tutNumber + "_3"));
			thirdDesc.x = SpiG.width / 2 - thirdDesc.width / 2;
			thirdDesc.y = 190;
			_aDescriptions.add(thirdDesc);
			add(thirdDesc);
		}
		// Without this call every page would start visible.
		showPages();
	}

	private void nextPage() {
		_page++;
		showPages();
	}

	private void prevPage() {
		_page--;
		showPages();
	}

	/**
	 * Clamps the index, then hides all pages but one. With three pages, a forward step from page 2
	 * gives 3, which is clamped back to 2 and marks the tutorial completed. A backward step from 0
	 * stays at 0 and sets nothing.
	 */
	private void showPages() {
		_page = Math.max(0, _page);
		if (_page > _aPages.size - 1) {
			_page = _aPages.size - 1;
			_completed = true;
		}
		for (int i = 0; i < _aPages.size; i++) {
			if (i == _page) {
				_aPages.get(i).visible = true;
				_aDescriptions.get(i).visible = true;
			} else {
				_aPages.get(i).visible = false;
				_aDescriptions.get(i).visible = false;
			}
		}
	}

	@Override
	public void update() {
		super.update();
		// The else-if allows at most one page move per frame, and LEFT wins if several inputs fire
		// together.
		if (SpiG.keys.justPressed("LEFT")) {
			prevPage();
		} else if (SpiG.keys.justPressed("RIGHT") || SpiG.keys.justPressed("SPACE") || SpiG.mouse.justReleased()) {
			nextPage();
		}
	}

	public boolean completed() {
		return _completed;
	}

	/**
	 * Clears the flag before showing page 0 so that completed() reads false at once.
	 */
	public void restart() {
		_completed = false;
		_page = 0;
		showPages();
	}

	/**
	 * hasBeenSeen and markAsSeen must build the same key in the same PREF_NAME store. A key never
	 * written reads as false.
	 */
	public boolean hasBeenSeen() {
		SpiPreferences pref = SpiPreferences.initPreferences(Constants.PREF_NAME);
		return pref.getBoolean("tut_" + SpiU.getScoreFormat(_tutNum, 2) + "_seen", false);
	}

	public void markAsSeen() {
		SpiPreferences pref = SpiPreferences.initPreferences(Constants.PREF_NAME);
		pref.setBoolean("tut_" + SpiU.getScoreFormat(_tutNum, 2) + "_seen", true);
	}
}
