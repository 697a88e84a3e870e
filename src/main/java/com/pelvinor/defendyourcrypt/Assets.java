/*
 * Collects, as interface constants, the path strings the game uses to reach its textures, music,
 * sounds, bitmap font, level maps and tutorial images. Each texture entry joins an atlas
 * description file and a region name with a colon. The character models, level maps and tutorial
 * images are String.format patterns whose %d slots must be filled before use. Interface fields are
 * implicitly public, static and final, so these values cannot be reassigned at run time.
 */
package com.pelvinor.defendyourcrypt;

public interface Assets {
	
	// Atlas files
	String numbers = "atlas/atlas3.txt:numbers";
	String wrath = "atlas/atlas3.txt:wrath";
	String skull = "atlas/atlas3.txt:skull";
	String nextLevel = "atlas/atlas3.txt:nextLevel";
	String shadowUp = "atlas/atlas3.txt:shadowUp";
	String shadowDown = "atlas/atlas3.txt:shadowDown";
	String back = "atlas/atlas3.txt:back";
	String marker = "atlas/atlas3.txt:marker";
	
	/**
	 * Everything in this group resolves against atlas2. The part before the colon picks the atlas
	 * file, and the part after it names a region inside that file.
	 */
	String arrow = "atlas/atlas2.txt:arrow";
	String door = "atlas/atlas2.txt:door";
	String floorTrap = "atlas/atlas2.txt:floorTrap";
	String arrowTrap = "atlas/atlas2.txt:arrowTrap";
	String crushTrap = "atlas/atlas2.txt:crushTrap";
	String fireTrap = "atlas/atlas2.txt:fireTrap";
	String spikeTrap = "atlas/atlas2.txt:spikeTrap";
	String animalTrap = "atlas/atlas2.txt:animalTrap";
	String cloudBg = "atlas/atlas2.txt:cloudBg";
	
	/**
	 * These entries go back to atlas3 after the atlas2 group, so the grouping here does not follow
	 * atlas file order.
	 */
	String arrowUp = "atlas/atlas3.txt:arrowUp";
	String arrowDown = "atlas/atlas3.txt:arrowDown";
	String rightColumn = "atlas/atlas3.txt:rightColumn";
	String pause = "atlas/atlas3.txt:pause";
	String levelSelectBg = "atlas/atlas3.txt:levelSelectBg";
	
	String level1to10 = "atlas/atlas4.txt:level1to10";
	
	String level11to21 = "atlas/atlas5.txt:level11to21";
	String level22or23 = "atlas/atlas5.txt:level22or23";
	String level24 = "atlas/atlas5.txt:level24";
	
	String buttonStart = "atlas/atlas6.txt:buttonStart";
	String buttonFacebook = "atlas/atlas6.txt:buttonFacebook";
	String buttonTwitter = "atlas/atlas6.txt:buttonTwitter";
	String buttonRate = "atlas/atlas6.txt:buttonRate";
	String buttonMute = "atlas/atlas6.txt:buttonMute";
	String buttonCloud = "atlas/atlas6.txt:buttonCloud";
	/**
	 * The constant name and the region differ: lookups through buttonMoreGames reach the region
	 * called buttonConfig in atlas6.
	 */
	String buttonMoreGames = "atlas/atlas6.txt:buttonConfig";
	String treasure1 = "atlas/atlas6.txt:treasure1";
	String treasure2 = "atlas/atlas6.txt:treasure2";
	String fire = "atlas/atlas6.txt:fire";
	String torch = "atlas/atlas6.txt:torch";
	String lock3 = "atlas/atlas6.txt:lock3";
	String lock4 = "atlas/atlas6.txt:lock4";
	String lock5 = "atlas/atlas6.txt:lock5";
	String lock6 = "atlas/atlas6.txt:lock6";
	String lock7 = "atlas/atlas6.txt:lock7";
	String lock8 = "atlas/atlas6.txt:lock8";
	String lock9 = "atlas/atlas6.txt:lock9";
	String lock10 = "atlas/atlas6.txt:lock10";
	String lock11 = "atlas/atlas6.txt:lock11";
	String lock12 = "atlas/atlas6.txt:lock12";
	String lock13 = "atlas/atlas6.txt:lock13";
	String lock14 = "atlas/atlas6.txt:lock14";
	String lock15 = "atlas/atlas6.txt:lock15";
	String lock16 = "atlas/atlas6.txt:lock16";
	String lock32 = "atlas/atlas6.txt:lock32";
	String sandButton = "atlas/atlas6.txt:sandButton";
	String loadRing = "atlas/atlas6.txt:loadRing";
	String tiles = "atlas/atlas6.txt:tiles";
	String animal = "atlas/atlas6.txt:animal";
	String replayButton = "atlas/atlas6.txt:replayButton";
	String generalTutButton = "atlas/atlas6.txt:generalTutButton";
	
	String skullCounter = "atlas/atlas8.txt:skullCounter";
	String loseBackground = "atlas/atlas8.txt:loseBackground";
	String waveBox = "atlas/atlas8.txt:waveBox";
	
	/**
	 * logoDYC and logo both name a region called logo, but in different files (atlas7 and
	 * logo.txt). Only the file prefix tells them apart.
	 */
	String logoDYC = "atlas/atlas7.txt:logo";
	String background = "atlas/atlas7.txt:background";
	
	String logo = "atlas/logo.txt:logo";
	String pelvinor = "atlas/logo.txt:pelvinor";
	String games = "atlas/logo.txt:games";
	
	String loadingBackground = "atlas/atlas9.txt:loadingBackground";
	String maleHolder = "atlas/atlas9.txt:maleHolder";
	String femaleHolder = "atlas/atlas9.txt:femaleHolder";
	String bruteHolder = "atlas/atlas9.txt:bruteHolder";
	
	// Atlas files with repeated name
	String brute = "atlas/atlas%d_brute.txt:brute%d";
	/**
	 * Like brute above, male and female carry two %d slots: the first sits in the atlas file name
	 * and the second in the region name. For example, String.format(male, 2, 5) gives
	 * atlas/atlas2_male.txt:male5.
	 */
	String male = "atlas/atlas%d_male.txt:male%d";
	String female = "atlas/atlas%d_female.txt:female%d";
	
	// Music
	String menu = "music/menu.mp3";
	String egypt = "music/egypt.mp3";
	
	String levelSelector = "music/level_select.mp3";
	
	// Sounds
	String arrowTriggerSound = "sounds/arrow_trigger.mp3";
	/**
	 * Each trap kind from arrow through animal has a pair of sounds, one for triggering and one
	 * for a death, all as mp3 files under sounds/.
	 */
	String arrowDeathSound = "sounds/arrow_death.mp3";
	String floorTriggerSound = "sounds/floor_trigger.mp3";
	String floorDeathSound = "sounds/floor_death.mp3";
	String fireTriggerSound = "sounds/fire_trigger.mp3";
	String fireDeathSound = "sounds/fire_death.mp3";
	String crusherTriggerSound = "sounds/crusher_trigger.mp3";
	String crusherDeathSound = "sounds/crusher_death.mp3";
	String waterTriggerSound = "sounds/water_trigger.mp3";
	String waterDeathSound = "sounds/water_death.mp3";
	String spikesTriggerSound = "sounds/spikes_trigger.mp3";
	String spikesDeathSound = "sounds/spikes_death.mp3";
	String animalTriggerSound = "sounds/animal_trigger.mp3";
	String animalDeathSound = "sounds/animal_death.mp3";
	
	// Fonts
	String fontFile = "data/dycfont.fnt";
	/**
	 * fontFile and fontImage share the base name dycfont, a .fnt description beside its .png
	 * image.
	 */
	String fontImage = "data/dycfont.png";
	
	// Map files
	String mapLevel = "data/levels/level%d.tmx";
	
	// Tutorial files
	String tutImage = "tutorials/atlas_tut_%d_%d.txt:tutorial";

}
