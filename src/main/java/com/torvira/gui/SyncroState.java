package com.torvira.gui;

/**
 * Thread-safe int state, also used as the lock of its owner.
 */
class SyncroState
{
	private volatile int value;

	SyncroState(int initial)
	{
		value = initial;
	}

	int getValue()
	{
		return value;
	}

	void setValue(int value)
	{
		this.value = value;
	}
}
