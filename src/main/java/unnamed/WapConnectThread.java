package unnamed;

import com.sonyericsson.kx.KxMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class WapConnectThread extends Thread
{
    public int targetType = 0;
    public boolean finished = false;
    public int nRet = 0;
    public int totalResult = 0;
    public int loginResult = 0;
    public boolean running = true;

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

    public final void cancel()
    {
        running = false;
    }


    public final void run()
    {
    	
        System.out.println("\nconnect wap start! connectType:" + targetType);
        try
        {
            if (KxMIDlet.api == null)
            {
                KxMIDlet.api = new ApiClient("http://ksa.kaixin001.com");
            }
            if (running && targetType == 0)//login
            {
                nRet = KxMIDlet.api.initLogin(MainCanvas.userName, MainCanvas.password, KxMIDlet.clientInfo);
                loginResult = nRet;
            }
            if (running && targetType == 1)//refresh
            {
                nRet = KxMIDlet.api.refreshLogin(KxMIDlet.api.sessionId, KxMIDlet.api.sessionKey, KxMIDlet.clientInfo);
                loginResult = nRet;
            }
            if (loginResult == 1)
            {
				try
				{
					System.out.println("***************************");
					System.out.println("*******upgrade check*******");
					System.out.println("KxMIDlet.inter.conn.getStatus():"+KxMIDlet.api.conn.getStatus());
					System.out.println("***************************");
					System.out.println("***************************");
				    if (KxMIDlet.upgradeEnabled)
				        MainCanvas.needUpgrade = UpgradeChecker.checkUpgrade(KxMIDlet.invoker,KxMIDlet.api.conn.getStatus());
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
						MainCanvas.upgradeDone = false;
						System.out.println("********************************");
						System.out.println("********************************");
						System.out.println("need upgrade and show info....");
						System.out.println("********************************");
						System.out.println("********************************");
						KxMIDlet.canvas.loginScreen.showPrompt(3); //need upgrade
						// wait until the user has answered the upgrade prompt
						while (!MainCanvas.upgradeDone)
						{
							if(MainCanvas.upgradeConfirmed)
							{
								LoginScreen.loadingStep = 30;
								MainCanvas.upgradeConfirmed = false;
								try
								{
									runUpgradeHandshake();
								}
								catch (Exception e)
								{
									System.out.println("upgrade() error:"
												       + e.toString());
								}
								finally
								{
									MainCanvas.upgradeDone = true;
								}
							}
							else
								Thread.sleep(100);
						}
					}
				}
				catch (Exception e)
				{
					System.out.println("upgrade error:"
										+ e.toString());
				}
                MainCanvas.savedSessionId = new String(KxMIDlet.api.sessionId);
                MainCanvas.savedSessionKey = new String(KxMIDlet.api.sessionKey);
                MainCanvas.savedSessionToken = new String(KxMIDlet.api.sessionToken);

				KxMIDlet.invoker.invokeHandler(false, "SESSION" , InfoCodec.writeInfo(KxMIDlet.api.sessionId,KxMIDlet.api.sessionKey,KxMIDlet.api.sessionToken));

            }
            if (running && (targetType == 0 && loginResult == 1 ||
            				targetType == 1 && loginResult == 1
                            || targetType == 2 || targetType == 11) )
            {
                System.out.println("start to read the homepage....");
                LoginScreen.loadingStep = 20;
                if (KxMIDlet.userInfo == null)
                {
                    KxMIDlet.userInfo = new UserInfo();
                }
                nRet = KxMIDlet.api.home(KxMIDlet.api.sessionId, KxMIDlet.api.sessionKey, 10, KxMIDlet.userInfo);
                System.out.println("nRet:" + nRet);
                totalResult = totalResult + nRet;
            }
            if (running && (targetType == 0 && loginResult == 1 || targetType == 1 && loginResult == 1
                            || targetType == 2 ||targetType == 11)  )
            {
                if (KxMIDlet.newsList == null)
                    KxMIDlet.newsList = new NewsList();
                System.out.println("\nbefore read all news");
                LoginScreen.loadingStep = 20;
                nRet = KxMIDlet.api.news(KxMIDlet.api.sessionId, KxMIDlet.api.sessionKey, 10, KxMIDlet.newsList);
				System.out.println("nRet:" + nRet);
                totalResult = totalResult + nRet;
            }
            if (running && (targetType == 0 && loginResult == 1 || targetType == 1 && loginResult == 1
                            || targetType == 4 || targetType == 11 ))
            {
                LoginScreen.loadingStep = 21;
                if (KxMIDlet.messageTypes == null)
                    KxMIDlet.messageTypes = new MessageTypeReader();
                System.out.println("\nbefore read all message type!");
                nRet = KxMIDlet.api.message(KxMIDlet.api.sessionId, KxMIDlet.api.sessionKey, null, KxMIDlet.messageTypes);
				System.out.println("nRet:" + nRet);
                totalResult = totalResult + nRet;
            }
            if (running && (targetType == 0 && loginResult == 1 || targetType == 1 && loginResult == 1
                            || targetType == 4 || targetType == 11))
            {
                if (KxMIDlet.inbox == null)
                    KxMIDlet.inbox = new ItemList();
                System.out.println("\nbefore read inbox");
                if (ReplyPage.hasUnread() || targetType != 11)
                {
                    System.out.println("have new message");
                    nRet = KxMIDlet.api.inbox(KxMIDlet.api.sessionId, KxMIDlet.api.sessionKey, 15, KxMIDlet.inbox);
                }
                else
                {
                    System.out.println("have no new message");
                    nRet = 1;
                }
                System.out.println("nRet:" + nRet);
                System.out.println("inbox.length:" + KxMIDlet.inbox.items.size());
                totalResult = totalResult + nRet;
            }

            if (running && targetType == 7)
            {
                if (KxMIDlet.canvas.profile.statusText.equals("正在"))
                {
                    nRet = KxMIDlet.api.updateStatus(KxMIDlet.api.sessionId, KxMIDlet.api.sessionKey, "");
                }
                else
                {
                    nRet = KxMIDlet.api.updateStatus(KxMIDlet.api.sessionId, KxMIDlet.api.sessionKey, KxMIDlet.canvas.profile.statusText);
                }
                int result = KxMIDlet.api.home(KxMIDlet.api.sessionId, KxMIDlet.api.sessionKey, 10, KxMIDlet.userInfo);
                if (result == 1)
                {
                    KxMIDlet.canvas.profile.statusText = KxMIDlet.userInfo.status;
                }
            }
            if (running && targetType == 8)
            {
                String data = null;
                nRet = KxMIDlet.api.postReply(KxMIDlet.api.sessionId, KxMIDlet.api.sessionKey, KxMIDlet.canvas.messageScreen.replyId, KxMIDlet.canvas.messageScreen.replyOwner
                		, KxMIDlet.canvas.messageScreen.replyText);
                System.out.println("update reply end:" + nRet);
            }
            if (running && targetType ==9)
            {
                System.out.println("\nbefore write note");
                if (KxMIDlet.canvas.noteScreen.noteText != null
                    && KxMIDlet.canvas.noteScreen.noteText.length() != 0)
                    nRet = KxMIDlet.api.writeNote(KxMIDlet.api.sessionId, KxMIDlet.api.sessionKey, 0, KxMIDlet.canvas.noteScreen.noteText);
                else
                    nRet = 0;
                System.out.println("update note end:" + nRet);
            }

            if (running && targetType == 10)
            {
                System.out.println("before post photo");
                System.out.println("UpdateCanvas.photoData length:"
								   + (UploadScreen.photoData == null?-1:UploadScreen.photoData.length));
                nRet = KxMIDlet.api.postPhoto(KxMIDlet.api.sessionId,KxMIDlet.api.sessionKey, 
											UploadScreen.photoTitle, UploadScreen.photoDescription, UploadScreen.photoData);
                System.out.println("update photo end. nRet:" + nRet);
            }

            if (targetType == 3)//personal icon
            {
                try
                {
                    System.out.println("start read personal icon:");
                    ContentScreen.icons = null;
                    ContentScreen.icons = new Vector();
                    System.out.println("img url");
                    System.out.println("personal icon url :" + KxMIDlet.canvas.profile.iconUrl);
                    byte[] data = KxMIDlet.api.fetchIcon(KxMIDlet.api.sessionId, KxMIDlet.api.sessionKey, KxMIDlet.canvas.profile.iconUrl);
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
                        ContentScreen.icons.addElement(img);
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

            if (targetType == 5)//friend icon
            {
                System.out.println("start read friends icons");
                if (KxMIDlet.inbox.items != null && KxMIDlet.inbox.items.size() > 0)
                {
                    ReplyPage.friendIcons = null;
                    ReplyPage.friendIcons = new Vector();
                    int num = KxMIDlet.inbox.items.size();
                    for (int i = 0; i < num; i++)
                    {
                        if (running == false)
                            return;
                        if (KxMIDlet.refreshDone)
                        {
                            running = false;
                            ReplyPage.friendIcons = null;
                            return;
                        }
                        if(KxMIDlet.canvas.messageScreen.senderIds == null)
                            break;
                        // reuse the cached icon while its update time is unchanged
                        if (KxMIDlet.canvas.messageScreen.iconTimes.containsKey(KxMIDlet.canvas.messageScreen.senderIds[i]) == true)
                        {
                            String time = (String) KxMIDlet.canvas.messageScreen.iconTimes.get(KxMIDlet.canvas.messageScreen.senderIds[i]);
                            if (time.equals(KxMIDlet.canvas.messageScreen.updateTimes[i]) == true)
                            {
                                Image img = (Image) KxMIDlet.canvas.messageScreen.iconCache.get(KxMIDlet.canvas.messageScreen.senderIds[i]);
                                ReplyPage.friendIcons.addElement(img);
                                continue;
                            } 
                            KxMIDlet.canvas.messageScreen.iconTimes.remove(KxMIDlet.canvas.messageScreen.senderIds[i]);
                            KxMIDlet.canvas.messageScreen.iconCache.remove(KxMIDlet.canvas.messageScreen.senderIds[i]);
                        }
                        try
                        {
                            FeedItem item = (FeedItem) KxMIDlet.inbox.items.elementAt(i);
                            byte[] data = KxMIDlet.api.fetchIcon(KxMIDlet.api.sessionId, KxMIDlet.api.sessionKey, item.iconUrl);
                            Image img = null;
                            if (data != null)
                            {
                                Image source = Image.createImage(data, 0, data.length);
                                img = GraphicsUtil.tileImage(source, 30, 30);
                            }

                            if (img != null)
                            {
                                ReplyPage.friendIcons.addElement(img);
                                KxMIDlet.canvas.messageScreen.iconTimes.put(KxMIDlet.canvas.messageScreen.senderIds[i], KxMIDlet.canvas.messageScreen.updateTimes[i]);
                                KxMIDlet.canvas.messageScreen.iconCache.put(KxMIDlet.canvas.messageScreen.senderIds[i], img);
                                if (KxMIDlet.canvas.messageScreen.iconTimes.size() > 25)
                                {
                                    KxMIDlet.canvas.messageScreen.iconTimes.clear();
                                    KxMIDlet.canvas.messageScreen.iconCache.clear();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            System.out.println("read friend icon error:" + e.toString());
                            ReplyPage.friendIcons.addElement(null);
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
            
            finished = true;
            
            if(targetType == 11 && totalResult == 4)
            {
                KxMIDlet.refreshDone = true;
                if (MainCanvas.pendingScreenSwitch)
                {
                    MainCanvas.pendingScreenSwitch = false;
                    KxMIDlet.canvas.setScreen(MainCanvas.pendingScreen);
                }
                return;
            }
            if (nRet == 1)
            {
                switch(targetType)
                {
                case 0:
                    LoginHelper.onLoginSuccess();
                    KxMIDlet.loggedIn = true;
                    if(KxMIDlet.openUpdateAfterLogin)
                    {
                        KxMIDlet.openUpdateAfterLogin = false;
                        KxMIDlet.canvas.setScreen(7);
                    }
                    else
                    {
                        if(targetType == 10)
                            break;
                        KxMIDlet.canvas.setScreen(3);
                        MenuScreen.selectTab(0, 0);
                    }
                    break;
                case 3:
                    break;
                case 2:
                    KxMIDlet.canvas.setScreen(3);
                    break;
                case 4:
                    KxMIDlet.canvas.setScreen(5);
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    if (running)
                        KxMIDlet.canvas.setScreen(3);
                    break;
                case 9:
                    if (running)
                        KxMIDlet.canvas.setScreen(6);
                    break;
                case 10:
                    if (targetType == 10 && (running == false || KxMIDlet.canvas.currentScreen != 2))
                        return;
                    KxMIDlet.canvas.setScreen(7);
                    break;
                }
            } 
            else
            {
                switch(targetType)
                {
                case 0:
					{
					    KxMIDlet.canvas.setScreen(1);
                    	KxMIDlet.canvas.loginScreen.setTab(2);
                    	KxMIDlet.canvas.loginScreen.errorCode = nRet;
                    }
                    break;
                case 3:
                    break;
                case 2:
                    KxMIDlet.canvas.setScreen(3);
                    break;
                case 4:
                    KxMIDlet.canvas.setScreen(5);
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    if (running)
                    {
                        KxMIDlet.canvas.setScreen(3);
                    }
                    break;
                case 9:
                    if (running)
                    {
                        KxMIDlet.canvas.setScreen(6);
                    }
                    break;
                case 10:
                    if (targetType == 10 && (running == false || KxMIDlet.canvas.currentScreen != 2))
                        return;
                    KxMIDlet.canvas.setScreen(7);
                    break;
                }
            }
            if ( targetType == 10 && (running == false || KxMIDlet.canvas.currentScreen != 7))
                    return;
            if (running)
            {
                KxMIDlet.canvas.showNoteDialog(targetType, nRet);
            }
        }
    }


    private static void runUpgradeHandshake()
    {
		System.out.println("*******mainApp INVOC_STOP hs");
		KxMIDlet.invoker.invokeHandler(false, "STOP", null);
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
							 KxMIDlet.invoker,KxMIDlet.api.conn.getStatus());
		if(result)
		    System.out.println("\n*******mainApp upgrade hs result true!\n");
		else
		    System.out.println("\n*******mainApp upgrade hs result false!\n");

						
		System.out.println("*******mainApp INVOC_CONFIG hs");
		KxMIDlet.invoker.invokeHandler(false, "CONFIG", 
								 ConfigCodec.encodeConfig(MainCanvas.userName,
								 MainCanvas.password, MainCanvas.configOption, MainCanvas.configValue, true));		

		System.out.println("*******mainApp INVOC_UPGRADE");
		KxMIDlet.invoker.invokeHandler(false, "UPGRADE", null);
    }
	
}
