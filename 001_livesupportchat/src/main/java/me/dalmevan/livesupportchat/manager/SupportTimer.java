/*
 * Counts down a per-player cooldown: run() polls the clock until the deadline (now plus timeout
 * seconds) passes, then calls Manager.removeTimer; end() moves the deadline to now.
 */
package me.dalmevan.livesupportchat.manager;

public class SupportTimer implements Runnable {
	
	private String uuid;
	private long timeout;
	private boolean running = true;
	
	protected SupportTimer(String uuid, long timeout) {
		this.uuid = uuid;
		this.timeout = System.currentTimeMillis() + (timeout * 1000);
	}
	
	public void end() {
		timeout = System.currentTimeMillis();
	}

	@Override
	public void run() {
		while(running) {
			if(System.currentTimeMillis() >= timeout) {
				running = false;
				Manager.removeTimer(uuid);
			}
		}
	}
}
