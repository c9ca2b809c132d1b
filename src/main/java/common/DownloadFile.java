/*
 * Runs a background thread that drives a save-to-device exchange through the agent: after sending
 * a connect command, it polls the agent's replies and, for each one, advances a step counter that
 * sends the next command. The sequence is connect, import DbParam, import DbList.xml, then
 * disconnect, and the outcome is reported through DBFlushTable and CommonUtilSet. The construction
 * order matters: the connect command is sent before the polling thread starts. A reply containing
 * 0x0000 counts as success; one containing 0x000 without the extra zero counts as a failure.
 */
package common;

import java.util.List;

import main.DBFlushTable;

public class DownloadFile implements Runnable {
	private RaidcmdAgent rca;
	private int timeOut;
	private String resultString;
	private int step;
	
	long thistime;
	private String extName = "";
	public DownloadFile(RaidcmdAgent raidcmdAgent){
		this(raidcmdAgent,"");
	}
	public DownloadFile(RaidcmdAgent raidcmdAgent,String _extName) {
		this.extName = _extName;
		// Counts polling ticks, not milliseconds: 2000 ticks at 310 ms each is about 620 seconds
		// without any reply before the timeout is flagged.
		this.timeOut = 2000;
		this.resultString = null;
		this.step = 0;
		this.rca=raidcmdAgent;
		// Sent before the thread starts, so the first reply the thread reads answers this connect
		// (step 0).
		rca.sendcommand("connect "+DBFlushTable.host+DBFlushTable.hostend);
		Thread t = new Thread(this);
		t.start();
	}
	@Override
	public void run() {
		List<String> tempList=null;
		DBFlushTable.isok = true;
		while(timeOut>0&&!DBFlushTable.result.equals("finish")){
			tempList = rca.getResult();
			if(!tempList.isEmpty()){
				resultString = tempList.get(0);
				// Only the first queued reply is processed per tick; the countdown restarts each
				// time one arrives.
				DBFlushTable.result = messageProcess();
				timeOut = 2000;
			}
			timeOut--;
			// The timeout flag is raised only when the countdown reaches zero before "finish" was
			// seen, and the loop then ends.
			if(timeOut==0&&!DBFlushTable.result.equals("finish")){
				DBFlushTable.isok = false;
				DBFlushTable.boxplusopen = true;
			}
			try {
				Thread.sleep(310);
			} catch (InterruptedException ie) {
			}
		}
	}
	
	private synchronized String messageProcess() {
		// Each success branch blanks resultString so the later checks in this same call cannot
		// also fire; one reply advances at most one step.
		if (resultString.indexOf("0x0000") != -1&&step==0) {
			rca.sendcommand("import file DbParam"+this.extName+".txt DbParam.txt -y");
			resultString = "";
			step++;
		}
		if (resultString.indexOf("0x000") != -1&&resultString.indexOf("0x0000") == -1&&step==0) {
			rca.sendcommand("disconnect");
			step = 99;
			CommonUtilSet.messageBox = I18N.getMessageByKeyword("connectfail");
			DBFlushTable.boxplusopen = true;
			
			CommonUtilSet.isSaveSuc = "connect fail";
			return "connect fail";
		}

		if (resultString.indexOf("0x0000") != -1&&step==1) {
			rca.sendcommand("import file DbList.xml DbList.xml -y");
			resultString = "";
			step++;
		}
		if (resultString.indexOf("0x000") != -1&&resultString.indexOf("0x0000") == -1&&step==1) {
			rca.sendcommand("disconnect");
			step = 99;
			CommonUtilSet.messageBox = I18N.getMessageByKeyword("saving");
			DBFlushTable.boxplusopen = true;
			
			CommonUtilSet.isSaveSuc = "save fail";
			return "save fail";
		}

		if (resultString.indexOf("0x0000") != -1&&step==2) {
			step++;
			rca.sendcommand("disconnect");
			// The step is set to 99 so that the reply to the disconnect reaches the final branch.
			step = 99;
			CommonUtilSet.messageBox = I18N.getMessageByKeyword("saveok");
			DBFlushTable.boxplusopen = true;
			
			CommonUtilSet.isSaveSuc = "successful";
			return "complete";
		}
		// The reply to the disconnect resets the step to 0, ends the shared process, and returns
		// "finish", which stops the polling loop.
		if(resultString.indexOf("0x0000") != -1&&step==99){
			step = 0;
			Processrun.p.destroy();
			return "finish";
		}
		return "ing";
	}
}
