/*
 * Runs one network job for the client on a background thread, chosen by a numeric target type:
 * login or session refresh, reading home, news, message counts and inbox, posting a status,
 * message, note or photo, or downloading the user's or friends' icons. All calls go through the
 * shared ApiClient held in KxMIDlet, and results are written into static holders on KxMIDlet,
 * MainCanvas, ReplyPage, ContentScreen and UploadScreen that the UI reads. The running flag is
 * checked between most steps, so cancel only stops later steps, not a call already in progress.
 * The finally block sets finished and then picks the next screen and note dialog from the last
 * call's result.
 */
package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * One instance serves one job; run is entered once through Thread.start, and callers poll finished
 * or call cancel from the UI side.
 */
public final class WapConnectThread extends Thread
{
    /**
     * Selects the branches in run; the values handled are 0, 1, 2, 3, 4, 5, 7, 8, 9, 10 and 11,
     * and types 0, 1 and 11 fan out into several calls.
     */
    public int targetType = 0;
    /**
     * Set in the finally block of run, so it becomes true on success, failure, exception or an
     * early return from the icon loop.
     */
    public boolean finished = false;
    /**
     * Holds only the latest call's result, and the finally block judges success by it alone; for a
     * successful login, the inbox result, not the login result, decides the outcome.
     */
    public int nRet = 0;
    /**
     * Sum of the home, news, message-count and inbox results; for type 11, four results of 1 give
     * 4, which the finally block treats as a completed refresh.
     */
    public int totalResult = 0;
    /**
     * Stays 0 unless type 0 or 1 ran, and only the value 1 lets the login types continue into the
     * upgrade check and the shared fetch blocks.
     */
    public int loginResult = 0;
    /**
     * Cleared by cancel; the type 3 block ignores it, and the type 5 loop checks it before each
     * icon.
     */
    public boolean running = true;

    /**
     * Starting a type 11 refresh clears refreshDone, so the icon loop of another thread keeps
     * going until this refresh sets the flag again in its finally block.
     */
    public WapConnectThread(int type)
    {
        targetType = type;
        running = true;
        totalResult = 0;
        if (targetType == 11)
        {
            KxMIDlet.refreshDone = false;
        }
    }

    /**
     * Only lowers the flag: a blocking network call already in progress still completes, while
     * later steps and most screen changes and dialogs in run are skipped.
     */
    public final void cancel()
    {
        running = false;
    }


    public final void run()
    {
    	
        System.out.println("\nconnect wap start! connectType:" + targetType);
        try
        {
            // The client is created lazily and shared by every thread; the KXApiURL application
            // property overrides the default base URL, and a missing or empty value falls back to
            // it.
            if (KxMIDlet.apiClient == null)
            {
                String url = KxMIDlet.instance.getAppProperty("KXApiURL");
                KxMIDlet.apiClient = new ApiClient(url == null || url.length() == 0 ? "http://ksa.kaixin001.com" : url);
            }
            if (running && targetType == 0)//login
            {
                // Login uses the credentials held in MainCanvas; refresh reuses the uid and verify
                // already held by the client.
                nRet = KxMIDlet.apiClient.initLogin(MainCanvas.accountName, MainCanvas.password, KxMIDlet.deviceModel);
                loginResult = nRet;
            }
            if (running && targetType == 1)//refresh
            {
                nRet = KxMIDlet.apiClient.refreshLogin(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, KxMIDlet.deviceModel);
                loginResult = nRet;
            }
            // Only a login or refresh that returned 1 reaches this block; every other type leaves
            // loginResult at 0 and skips it.
            if (loginResult == 1)
            {
				try
				{
					System.out.println("***************************");
					System.out.println("*******upgrade check*******");
					System.out.println("KxMIDlet.inter.conn.getStatus():"+KxMIDlet.apiClient.getHttpStatus());
					System.out.println("***************************");
					System.out.println("***************************");
				    // The upgrade check receives the HTTP status of the last request, which here
				    // is the login or refresh call.
				    if (KxMIDlet.updateEnabled)
				        MainCanvas.needUpgrade = UpgradeChecker.checkUpgrade(KxMIDlet.instance,KxMIDlet.apiClient.getHttpStatus());
				    else
								MainCanvas.needUpgrade = false;
					System.out.println("***************************");
					System.out.println("***************************");
					System.out.println("MainCanvas.needUpgrade:" + MainCanvas.needUpgrade);	
					System.out.println("***************************");
					System.out.println("***************************");
					if (MainCanvas.needUpgrade)
					{
						MainCanvas.upgradeConfirmed = false;
						MainCanvas.upgradeAnswered = false;
						System.out.println("********************************");
						System.out.println("********************************");
						System.out.println("need upgrade and show info....");
						System.out.println("********************************");
						System.out.println("********************************");
						// Opens the prompt and blocks this worker, polling every 100 ms; the loop
						// ends only when upgradeAnswered becomes true, which the finally block
						// below guarantees once the user confirms.
						KxMIDlet.mainCanvas.loginScreen.openOverlay(3); //need upgrade
						// wait until the user has answered the upgrade prompt
						while (!MainCanvas.upgradeAnswered)
						{
							if(MainCanvas.upgradeConfirmed)
							{
								LoginScreen.loadingTextId = 30;
								MainCanvas.upgradeConfirmed = false;
								try
								{
									// Handshake errors are only logged, and the finally block
									// still marks the prompt answered so the wait cannot hang.
									runUpgradeHandshake();
								}
								catch (Exception e)
								{
									System.out.println("upgrade() error:"
												       + e.toString());
								}
								finally
								{
									MainCanvas.upgradeAnswered = true;
								}
							}
							else
								Thread.sleep(100);
						}
					}
				}
				catch (Exception e)
				{
					// Upgrade failures are swallowed so the session values below are still copied
					// and the login continues.
					System.out.println("upgrade error:"
										+ e.toString());
				}
                // The session strings are copied into MainCanvas and, encoded by InfoCodec, passed
                // to the handler under the SESSION key.
                MainCanvas.uid = new String(KxMIDlet.apiClient.uid);
                MainCanvas.verify = new String(KxMIDlet.apiClient.verify);
                MainCanvas.wapVerify = new String(KxMIDlet.apiClient.wapVerify);

				KxMIDlet.instance.invokeHandler(false, "SESSION" , InfoCodec.writeInfo(KxMIDlet.apiClient.uid,KxMIDlet.apiClient.verify,KxMIDlet.apiClient.wapVerify));

            }
            // Home data is read after a successful login or refresh and for types 2 and 11; each
            // block adds its result to totalResult.
            if (running && (targetType == 0 && loginResult == 1 ||
            				targetType == 1 && loginResult == 1
                            || targetType == 2 || targetType == 11) )
            {
                System.out.println("start to read the homepage....");
                LoginScreen.loadingTextId = 20;
                if (KxMIDlet.userInfo == null)
                {
                    KxMIDlet.userInfo = new UserInfo();
                }
                nRet = KxMIDlet.apiClient.home(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 10, KxMIDlet.userInfo);
                System.out.println("nRet:" + nRet);
                totalResult = totalResult + nRet;
            }
            if (running && (targetType == 0 && loginResult == 1 || targetType == 1 && loginResult == 1
                            || targetType == 2 ||targetType == 11)  )
            {
                if (KxMIDlet.newsList == null)
                    KxMIDlet.newsList = new NewsList();
                System.out.println("\nbefore read all news");
                LoginScreen.loadingTextId = 20;
                nRet = KxMIDlet.apiClient.news(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 10, KxMIDlet.newsList);
				System.out.println("nRet:" + nRet);
                totalResult = totalResult + nRet;
            }
            // Message counts and the inbox are read for login or refresh success and for types 4
            // and 11, not for type 2.
            if (running && (targetType == 0 && loginResult == 1 || targetType == 1 && loginResult == 1
                            || targetType == 4 || targetType == 11 ))
            {
                LoginScreen.loadingTextId = 21;
                if (KxMIDlet.messageCounts == null)
                    KxMIDlet.messageCounts = new MessageTypeReader();
                System.out.println("\nbefore read all message type!");
                nRet = KxMIDlet.apiClient.message(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, null, KxMIDlet.messageCounts);
				System.out.println("nRet:" + nRet);
                totalResult = totalResult + nRet;
            }
            if (running && (targetType == 0 && loginResult == 1 || targetType == 1 && loginResult == 1
                            || targetType == 4 || targetType == 11))
            {
                if (KxMIDlet.itemList == null)
                    KxMIDlet.itemList = new ItemList();
                System.out.println("\nbefore read inbox");
                // During a type 11 refresh the inbox is fetched only when ReplyPage reports unread
                // items; otherwise 1 is recorded, so the refresh can still total 4.
                if (ReplyPage.hasUnread() || targetType != 11)
                {
                    System.out.println("have new message");
                    nRet = KxMIDlet.apiClient.inbox(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 15, KxMIDlet.itemList);
                }
                else
                {
                    System.out.println("have no new message");
                    nRet = 1;
                }
                System.out.println("nRet:" + nRet);
                System.out.println("inbox.length:" + KxMIDlet.itemList.items.size());
                totalResult = totalResult + nRet;
            }

            if (running && targetType == 7)
            {
                // When the status equals this literal, an empty status string is sent instead of
                // the text.
                if (KxMIDlet.mainCanvas.mainMenu.status.equals("正在"))
                {
                    nRet = KxMIDlet.apiClient.updateStatus(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, "");
                }
                else
                {
                    nRet = KxMIDlet.apiClient.updateStatus(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, KxMIDlet.mainCanvas.mainMenu.status);
                }
                // The profile is read again so the menu shows the server's status; the result goes
                // into a separate variable, so nRet still reflects the status update.
                int result = KxMIDlet.apiClient.home(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 10, KxMIDlet.userInfo);
                if (result == 1)
                {
                    KxMIDlet.mainCanvas.mainMenu.status = KxMIDlet.userInfo.status;
                }
            }
            if (running && targetType == 8)
            {
                // Type 8 has no case in either switch below, so after sending only the note dialog
                // follows, and only while running.
                nRet = KxMIDlet.apiClient.writeMessage(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, KxMIDlet.mainCanvas.messagesScreen.pendingReplies, KxMIDlet.mainCanvas.messagesScreen.pendingName
                		, KxMIDlet.mainCanvas.messagesScreen.pendingText);
                System.out.println("update reply end:" + nRet);
            }
            if (running && targetType ==9)
            {
                System.out.println("\nbefore write note");
                // A null or empty note makes no request and sets nRet to 0, which leads to the
                // failure branch.
                if (KxMIDlet.mainCanvas.recordsScreen.inputText != null
                    && KxMIDlet.mainCanvas.recordsScreen.inputText.length() != 0)
                    nRet = KxMIDlet.apiClient.writeNote(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, 0, KxMIDlet.mainCanvas.recordsScreen.inputText);
                else
                    nRet = 0;
                System.out.println("update note end:" + nRet);
            }

            if (running && targetType == 10)
            {
                System.out.println("before post photo");
                System.out.println("UpdateCanvas.photoData length:"
								   + (UploadScreen.photoData == null?-1:UploadScreen.photoData.length));
                // The title, file name and bytes are read from UploadScreen statics, which the
                // upload screen must fill before this thread starts; the log prints -1 when there
                // are no bytes.
                nRet = KxMIDlet.apiClient.postPhoto(KxMIDlet.apiClient.uid,KxMIDlet.apiClient.verify, 
											UploadScreen.photoTitle, UploadScreen.fileName, UploadScreen.photoData);
                System.out.println("update photo end. nRet:" + nRet);
            }

            // The icon download does not check running and never sets nRet, so it keeps its
            // initial 0 when the finally block runs.
            if (targetType == 3)//personal icon
            {
                try
                {
                    System.out.println("start read personal icon:");
                    ContentScreen.pendingImages = null;
                    // A fresh vector replaces the old one; it receives one image only when the
                    // bytes decode, and stays empty when the fetch returns null or an exception is
                    // caught here.
                    ContentScreen.pendingImages = new Vector();
                    System.out.println("img url");
                    System.out.println("personal icon url :" + KxMIDlet.mainCanvas.mainMenu.logoUrl);
                    byte[] data = KxMIDlet.apiClient.fetchIcon(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, KxMIDlet.mainCanvas.mainMenu.logoUrl);
                    if (data == null)
                    {
                        System.out.println("read data null");
                    } 
                    else
                    {
                        System.out.println("read data ,length:" + data.length);
                    }
                    Image img = null;
                    if (data != null)
                    {
                        img = Image.createImage(data, 0, data.length);
                    }
                    if (img != null)
                    {
                        ContentScreen.pendingImages.addElement(img);
                    }
                    if (img != null)
                    {
                        System.out.println("read persion icon successful!");
                    }
                    System.out.println("read personal icon end");
                }
                catch (Exception e)
                {
                    System.out.println("read personal icon error:" + e.toString());
                }
            }

            // Fills ReplyPage.photoCache with one entry per message row, reusing icons stored in
            // the messages screen's cache and lookupTable.
            if (targetType == 5)//friend icon
            {
                System.out.println("start read friends icons");
                if (KxMIDlet.itemList.items != null && KxMIDlet.itemList.items.size() > 0)
                {
                    ReplyPage.photoCache = null;
                    ReplyPage.photoCache = new Vector();
                    int num = KxMIDlet.itemList.items.size();
                    int next = 0;
                    for (int i = 0; i < num; i++)
                    {
                        // Returning here still runs the finally block, so finished is set and the
                        // usual screen handling follows.
                        if (running == false)
                            return;
                        // A completed type 11 refresh ends icon loading and drops the partial
                        // cache, since the rows may have changed.
                        if (KxMIDlet.refreshDone)
                        {
                            running = false;
                            ReplyPage.photoCache = null;
                            return;
                        }
                        // Loading stops when thread ids are absent or fewer than the inbox items.
                        if(KxMIDlet.mainCanvas.messagesScreen.threadIds == null || i >= KxMIDlet.mainCanvas.messagesScreen.threadIds.length)
                            break;
                        // row i is the i-th thread that ReplyPage.loadThreads keeps
                        FeedItem item;
                        // Items with more than one friend name are skipped, so next can run ahead
                        // of i. With items A(1 name), B(3), C(1), row 0 gets A and row 1 gets C,
                        // leaving next at 3; if no single-name item is left, elementAt throws and
                        // the outer catch ends the run.
                        do
                        {
                            item = (FeedItem) KxMIDlet.itemList.items.elementAt(next++);
                        } while (item.friendNames.size() > 1);
                        // reuse the cached icon while its update time is unchanged
                        if (KxMIDlet.mainCanvas.messagesScreen.cache.containsKey(KxMIDlet.mainCanvas.messagesScreen.threadIds[i]) == true)
                        {
                            String time = (String) KxMIDlet.mainCanvas.messagesScreen.cache.get(KxMIDlet.mainCanvas.messagesScreen.threadIds[i]);
                            // A cached icon is reused only when the stored time matches the row's
                            // current time; otherwise the stale entry is removed from both maps
                            // and the icon is fetched again.
                            if (time.equals(KxMIDlet.mainCanvas.messagesScreen.times[i]) == true)
                            {
                                Image img = (Image) KxMIDlet.mainCanvas.messagesScreen.lookupTable.get(KxMIDlet.mainCanvas.messagesScreen.threadIds[i]);
                                ReplyPage.photoCache.addElement(img);
                                continue;
                            } 
                            KxMIDlet.mainCanvas.messagesScreen.cache.remove(KxMIDlet.mainCanvas.messagesScreen.threadIds[i]);
                            KxMIDlet.mainCanvas.messagesScreen.lookupTable.remove(KxMIDlet.mainCanvas.messagesScreen.threadIds[i]);
                        }
                        try
                        {
                            byte[] data = KxMIDlet.apiClient.fetchIcon(KxMIDlet.apiClient.uid, KxMIDlet.apiClient.verify, item.logoUrl);
                            Image img = null;
                            if (data != null)
                            {
                                Image source = Image.createImage(data, 0, data.length);
                                // Icons are scaled to 30 by 30 before they are cached and shown.
                                img = GraphicsUtil.scaleImage(source, 30, 30);
                            }

                            // A null is still added when nothing was fetched, so photoCache index
                            // i always lines up with row i.
                            ReplyPage.photoCache.addElement(img);
                            if (img != null)
                            {
                                KxMIDlet.mainCanvas.messagesScreen.cache.put(KxMIDlet.mainCanvas.messagesScreen.threadIds[i], KxMIDlet.mainCanvas.messagesScreen.times[i]);
                                KxMIDlet.mainCanvas.messagesScreen.lookupTable.put(KxMIDlet.mainCanvas.messagesScreen.threadIds[i], img);
                                // Past 25 entries both maps are emptied rather than trimmed, even
                                // of the icon just stored; that icon is already in photoCache, so
                                // only later loads are affected.
                                if (KxMIDlet.mainCanvas.messagesScreen.cache.size() > 25)
                                {
                                    KxMIDlet.mainCanvas.messagesScreen.cache.clear();
                                    KxMIDlet.mainCanvas.messagesScreen.lookupTable.clear();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            System.out.println("read friend icon error:" + e.toString());
                            // A failed fetch also adds null to keep the indices aligned, and the
                            // loop continues with the next row.
                            ReplyPage.photoCache.addElement(null);
                        }
                    }
                }
                System.out.println("read friends icons end");
            }
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
        }
        finally
        {
            System.out.println("targetType:" + targetType + ",nRet:" + nRet + ",isRun:" + running);
            System.out.println("connect wap end!");
            
            // Marked finished before screen changes, so a poller can see the thread as done while
            // the UI is still switching.
            finished = true;
            
            // For type 11, only a full result (1+1+1+1) marks the refresh done and, if a
            // transition is active, restores the saved screen state; the early return skips the
            // note dialog, while a partial refresh falls through and reaches the dialog.
            if(targetType == 11 && totalResult == 4)
            {
                KxMIDlet.refreshDone = true;
                if (MainCanvas.transitionActive)
                {
                    MainCanvas.transitionActive = false;
                    KxMIDlet.mainCanvas.setScreen(KxMIDlet.mainCanvas.screenState);
                }
                return;
            }
            // Success is judged by the last nRet alone, so a multi-step job whose last call
            // returns 1 counts as successful even if an earlier fetch failed.
            if (nRet == 1)
            {
                switch(targetType)
                {
                case 0:
                    // After a successful login, the credentials are saved and the canvas is marked
                    // ready before the screen opens; a pending update request goes straight to the
                    // upload screen.
                    LoginHelper.save();
                    KxMIDlet.canvasReady = true;
                    if(KxMIDlet.handleUpdateFlag)
                    {
                        KxMIDlet.handleUpdateFlag = false;
                        KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_UPLOAD);
                    }
                    else
                    {
                        if(targetType == 10)
                            break;
                        KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_MAIN_MENU);
                        MenuScreen.selectTab(0, 0);
                    }
                    break;
                case 3:
                    break;
                case 2:
                    KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_MAIN_MENU);
                    break;
                case 4:
                    KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_MESSAGES);
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    if (running)
                        KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_MAIN_MENU);
                    break;
                case 9:
                    if (running)
                        KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_RECORDS);
                    break;
                case 10:
                    // An upload result changes the screen only if the thread is still running and
                    // the loading screen is still showing; otherwise it returns without a dialog.
                    if (targetType == 10 && (running == false || KxMIDlet.mainCanvas.screenState != MainCanvas.STATE_LOADING))
                        return;
                    KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_UPLOAD);
                    break;
                }
            } 
            else
            {
                switch(targetType)
                {
                case 0:
					{
					    // A failed login returns to the login screen in state 2 and stores the
					    // failing nRet as the alert code to display.
					    KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_LOGIN);
                    	KxMIDlet.mainCanvas.loginScreen.setState(2);
                    	KxMIDlet.mainCanvas.loginScreen.alertCode = nRet;
                    }
                    break;
                case 3:
                    break;
                case 2:
                    KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_MAIN_MENU);
                    break;
                case 4:
                    KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_MESSAGES);
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    if (running)
                    {
                        KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_MAIN_MENU);
                    }
                    break;
                case 9:
                    if (running)
                    {
                        KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_RECORDS);
                    }
                    break;
                case 10:
                    if (targetType == 10 && (running == false || KxMIDlet.mainCanvas.screenState != MainCanvas.STATE_LOADING))
                        return;
                    KxMIDlet.mainCanvas.setScreen(MainCanvas.STATE_UPLOAD);
                    break;
                }
            }
            // The upload dialog is shown only while the upload screen is current, so a user who
            // navigated away is not interrupted.
            if ( targetType == 10 && (running == false || KxMIDlet.mainCanvas.screenState != MainCanvas.STATE_UPLOAD))
                    return;
            // A cancelled job shows no note dialog; otherwise the dialog receives the type and the
            // last result.
            if (running)
            {
                KxMIDlet.mainCanvas.showNoteDialog(targetType, nRet);
            }
        }
    }


    /**
     * Sends STOP to the handler and polls every 100 ms until UpgradeChecker reports it stopped,
     * then starts the upgrade with the last HTTP status, saves the account settings through a
     * CONFIG call, and finally sends UPGRADE; the stop and wait come first so the upgrade does not
     * run alongside the handler, and interrupted sleeps are ignored.
     */
    private static void runUpgradeHandshake()
    {
		System.out.println("*******mainApp INVOC_STOP hs");
		KxMIDlet.instance.invokeHandler(false, "STOP", null);
		System.out.println("\n*******mainApp wait hs stop");
		while (UpgradeChecker.isKxStarted(false))
		{
	
		    try
			{
				Thread.sleep(100);
			}catch (Exception e){}
		}
							
		System.out.println("\n*******mainApp upgrade hs ...");
		boolean result = UpgradeChecker.startUpgrade(2, 
							 KxMIDlet.instance,KxMIDlet.apiClient.getHttpStatus());
		if(result)
		    System.out.println("\n*******mainApp upgrade hs result true!\n");
		else
		    System.out.println("\n*******mainApp upgrade hs result false!\n");

						
		System.out.println("*******mainApp INVOC_CONFIG hs");
		KxMIDlet.instance.invokeHandler(false, "CONFIG", 
								 ConfigCodec.encodeConfig(MainCanvas.accountName,
								 MainCanvas.password, MainCanvas.rememberPassword, MainCanvas.refreshInterval, true));		

		System.out.println("*******mainApp INVOC_UPGRADE");
		KxMIDlet.instance.invokeHandler(false, "UPGRADE", null);
    }
	
}
