/*
 * Application entry point. The constructor stores itself in a static field, loads account and
 * settings, creates the shared MIDI player and the canvas, shows a splash screen on that canvas,
 * and then makes the canvas current. The static helpers route screen switches and quitting through
 * these shared fields.
 */
package com.dream.buzzme2;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.MidiPlayer;
import unnamed.RegisterScreen;
import unnamed.Screen;
import unnamed.Settings;
import unnamed.SplashScreen;

public class Buzzme extends MIDlet
{
	public static Buzzme instance;
	public static RegisterScreen registerScreen;

	public static MidiPlayer midiPlayer;
	static MainCanvas screenManager;


	public Buzzme()
	{
		instance = this;
		Settings.loadAccount();
		Settings.loadSettings();

        Buzzme.midiPlayer = new MidiPlayer();
        screenManager = new MainCanvas();
        Buzzme.show(new SplashScreen());
        Display.getDisplay(this).setCurrent(screenManager);

	}

	protected void destroyApp(boolean unconditional)
	{

	}

	protected void pauseApp() {}

	protected void startApp() {}

	/**
	 * Works only after the constructor has run, because screenManager is null before that.
	 */
	public static void show(Screen nextScreen)
	{
		screenManager.setScreen(nextScreen);
	}

	public static Screen getCurrentScreen()
	{
		return screenManager.getScreen();
	}

	public static MainCanvas getScreenManager()
	{
		return screenManager;
	}

	public static void quit()
	{
		instance.notifyDestroyed();
	}
}
