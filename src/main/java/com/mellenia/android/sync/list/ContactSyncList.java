package com.mellenia.android.sync.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.android.common.FileUtils;
import com.android.common.Md5Util;
import com.mellenia.android.api.FileMgrAPI;
import com.mellenia.android.api.parse.FileMgrParseAPI;
import com.mellenia.android.backup.bean.IBContactBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactGroupBean;
import com.mellenia.android.backup.db.contact.ContactBackup;
import com.mellenia.android.backup.db.contact.ContactGroupDao;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudContactApi;
import com.mellenia.android.parse.backup.BackupQueryHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The contact sync class
 */
@SuppressLint("UseSparseArrays")
public class ContactSyncList extends PagedListLoader {

    /**
     * The group id map: local id => cloud id
     */
    private Map<Long, Long> rowIdMap = null;
    /**
     * The local group count
     */
    private int baseCount = 0;
    /**
     * The cache directory
     */
    private String cacheDir = null;
    /**
     * The last photo path
     */
    private String lastPhotoPath = null;
    /**
     * The current user id
     */
    private long userId = 0;

    /**
     * Constructor
     *
     * @param context  The context
     * @param config   The config
     * @param finder   The finder string
     */
    public ContactSyncList(Context context, ListConfig config, String finder) {
        // Local contacts are read in display-name order, the same field getSortField returns, so
        // syncNext can walk the local cursor and the cloud page side by side.
        super(context, config, new ContactBackup("display_name ASC"), finder);
        rowIdMap = new HashMap<Long, Long>();
        BaseApplication application = BaseApplication.getApplication();
        // All cache files and photo files for contacts go under this directory. It is created here
        // so later writes have a parent folder.
        cacheDir = application.getAppCachePath() + File.separator + "contact/backup";
        File file = new File(cacheDir);
        if (!file.isDirectory())
            file.mkdirs();
        // userId stays 0 when no user is signed in. It is part of every cache file key.
        if (application.getUserInfo() != null)
            userId = application.getUserInfo().getUserId();
    }

    @Override
    public void init(Context context, ProgressListener listener, int type, int step, int range, int batch) {
        super.init(context, listener, type, step, range, batch);
        // The group count is added to both progress numbers in syncNext, so contact progress
        // continues on from the group sync.
        baseCount = new ContactGroupDao().getCount(context, null);
        totalCount = dao.getCount(context, null);
        // With no local contacts nothing is requested. Otherwise the cloud group list is fetched
        // first, so group ids can be mapped before any contact is compared.
        if (totalCount <= 0)
            showEmpty(true);
        else
            requestContacts();
    }

    public String getSortField() {
        return "display_name";
    }

    public void loadPage(int page) {
        CloudContactApi.getContactBackupList(pageCallback(), -1L, page);
    }

    public void saveContact(IBackupBean bean) {
        overwriteCache((ContactBean) bean);
        CloudContactApi.addContact(addCallback(bean), (ContactBean) bean);
    }

    public void updateContact(IBackupBean bean) {
        CloudContactApi.updateContact(updateCallback(bean), (ContactBean) bean, null);
    }

    @Override
    public void onPageResult(String content) {
        items = BackupQueryHelper.parseContactList(content, pageInfo);
        //Step 1: Reset the sort range
        if (pageInfo.getCurrentPage() <= 1) {
	        setSortRange(getSortField(), null, null);
        }
        //Step 2: Set the items
		boolean exists = loadedPages.contains(pageInfo.getCurrentPage());
		// A page that was loaded before is emptied instead of being merged twice. A new page
		// number is recorded.
		if (exists && items != null)
			items.clear();
		else if (!exists)
			loadedPages.add(pageInfo.getCurrentPage());
        //Step 3: Sync through items
        syncNext();
    }

    /**
     * Merges two lists sorted by title: the local cursor and the head of the cloud page. A smaller
     * local title is uploaded as new, a smaller cloud title is dropped, and equal titles are
     * updated only when they differ. Only the branches that send no request recurse.
     */
    @Override
    public void syncNext() {
    	//Step 1: Read cloud first item
		IBContactBean first = (IBContactBean) itemAt(items, 0);
        //Step 2: Read the local item
        ContactBean current = (ContactBean) readCurrent();
        //Step 2.1: Replace groups local id with cloud id
        mapGroupRowIds(current);
        //Step 2.2: Sort group for comparing
        if (current != null) current.sortComparator();
        // Both sides sort their groups the same way, so the equals check below does not fail on
        // group order alone.
        if (first != null) first.sortComparator();
        //Step 3: Report current title
        if (current != null)
            reporter.onProgress(tag, current.getBTitle(), baseCount + syncedCount, totalCount + baseCount);
        String firstTitle = (first != null ? first.getBTitle() : "");
        String localTitle = (current != null ? current.getBTitle() : "");
        // Null titles become empty strings so the compareTo calls below cannot throw.
        firstTitle = firstTitle == null ? "" : firstTitle;
        localTitle = localTitle == null ? "" : localTitle;
        //Step 4: Sync through (current + cloud[0]) items
        if (!cancelled) {
        	boolean bNext = false;
        	//Check for empty result
        	if (current == null) {
        		showEmpty(true);
        	}
        	//Check cloud item is empty
        	else if (first == null) {
        		// The cloud page is used up. The next page is fetched first, and the local contact
        		// is uploaded as new only after the last page.
        		if (pageInfo.getCurrentPage() < pageInfo.getTotalPage()) {
        			loadPage(pageInfo.getCurrentPage() + 1);
        			return;
        		}
        		uploadNewContact(current);
        		syncedCount++;
        	}
        	//Check local and cloud item is in same title
        	else if (TextUtils.isEmpty(localTitle)) {
	        	syncedCount++;
	        	skipCurrent();
	        	bNext = true;
        	}
        	else if (localTitle.compareTo(firstTitle) < 0) {
	        	uploadNewContact(current);
        		syncedCount++;
            }
            else if (localTitle.compareTo(firstTitle) > 0) {
	        	items.remove(0);
	        	bNext = true;
            }
        	else if (localTitle.equals(firstTitle)) {
        		syncedCount++;
        		//Take over the cloud photo url
        		current.setPhotoUrl(first.getPhotoUrl());
        		if (!first.equals(false, current)) {
        			// hasSamePhoto must read the old cache before overwriteCache replaces it. The
        			// cache is also written before setId, so its key still uses the local id.
        			boolean sameIcon = hasSamePhoto(current);
        			overwriteCache(current);
        			current.setId(first.getId());
        			//Check for same icon
        			if (sameIcon)
        				updateContact(current);
        			else
        				uploadUpdatedContact(current);
        		}
        		//Check is same as last saved record
        		else if (!isSameAsStored(current)) {
        			boolean sameIcon = hasSamePhoto(current);
        			overwriteCache(current);
        			current.setId(first.getId());
        			//Check for same icon
        			if (sameIcon)
        				updateContact(current);
        			else
        				uploadUpdatedContact(current);
        		}
        		else {
        			// The contact is unchanged. It is cached only if no cache exists yet, then
        			// both sides advance.
        			cacheContact(current);
	        		items.remove(0);
	        		skipCurrent();
	        		bNext = true;
        		}
            }
        	if (bNext)
        		syncNext();
        }
    }

    /**
     * Check is same as stored
     * @param  current
     */
    private boolean isSameAsStored(ContactBean current) {
    	if (current != null) {
		    File file = getCacheFile(current);
		    if (file.isFile() && file.length() > 0) {
				String content = FileUtils.readFile(file.getAbsolutePath());
				ContactBean cache = new ContactBean();
				try {
					cache.toBean(new JSONObject(content));
					return cache.equals(false, current);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
		    }
    	}
    	return true;
    }

    /**
     * Check contact has same photo
     * @param  current
     */
    private boolean hasSamePhoto(ContactBean current) {
    	if (current != null) {
		    File file = getCacheFile(current);
		    if (file.isFile() && file.length() > 0) {
				String content = FileUtils.readFile(file.getAbsolutePath());
				ContactBean cache = new ContactBean();
				try {
					cache.toBean(new JSONObject(content));
					if (cache.getPhoto() == null || current.getPhoto() == null)
						return cache.getPhoto() == null && current.getPhoto() == null;
					return cache.getPhoto().length == current.getPhoto().length;
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    return false;
    	}
    	return true;
    }

    /**
     * Cache the contact item map
     * @param contact  The contact item
     */
    private void cacheContact(ContactBean contact) {
    	// Writes only when no cache file exists yet, unlike overwriteCache.
    	if (contact != null) {
		    File file = getCacheFile(contact);
		    if (!file.isFile()) {
				FileUtils.writeFile(file.getAbsolutePath(), contact.toJsonString());
		    }
    	}
    }

    /**
     * Overwrite the contact item map
     * @param contact  The contact item
     */
    private void overwriteCache(ContactBean contact) {
    	if (contact != null) {
		    File file = getCacheFile(contact);
		    if (file.isFile() && file.length() > 0)
		    	file.delete();
			FileUtils.writeFile(file.getAbsolutePath(), contact.toJsonString());
    	}
    }

    /**
     * Get cache file
     * @param contact  The contact
     */
    private File getCacheFile(ContactBean contact) {
    	if (contact != null) {
	    	// The key joins user id, contact id and display name. For example, user 7, id 42 and
	    	// "Ann" give "742Ann", whose MD5 names the file. A renamed contact therefore gets a
	    	// new file.
	    	String key = String.valueOf(userId) + String.valueOf(contact.getId()) + contact.getDisplayName();
	    	String path = cacheDir + File.separator + Md5Util.md5Code(key);
	    	return new File(path);
    	}
    	return null;
    }

	private void requestContacts() {
		// Command code 257 routes the reply to the group-id branch of uploadListener.
		CloudContactApi.getGroupList(new CommonHttpHandler(context, false, Integer.valueOf(257), null, uploadListener));
	}

	private CommonHttpHandler.HttpResultListener uploadListener = new CommonHttpHandler.HttpResultListener() {
		@Override
		public void onHttpSuccess(Object cmd, Object arg, String result) {
			if (!cancelled) {
				// Command codes: 257 is the group list, 258 the photo of a new contact, 259 the
				// photo of an updated contact. A failure comes here too, with no result.
				switch((Integer)cmd) {
					case 257:
						// Cloud group ids are keyed by title. Local groups are matched to them by
						// title, and groups with no title or no match keep their local id.
						Map<String, Long> cloudIdMap = BackupQueryHelper.parseGroupIdMap(result);
						ContactGroupDao dao = new ContactGroupDao();
						cursor = dao.query(context, null);
		        		if (cursor != null && cursor.getCount() > 0) {
		        			rowIdMap.clear();
		    				for (cursor.moveToFirst(); !cursor.isAfterLast() && !cancelled; cursor.moveToNext()) {
				    			IBackupBean bean = dao.readBean(context, cursor);
				    			if (bean != null && cloudIdMap != null && !TextUtils.isEmpty(bean.getBTitle()) && cloudIdMap.containsKey(bean.getBTitle())) {
				    				long newId = cloudIdMap.get(bean.getBTitle());
				    				rowIdMap.put(bean.getId(), newId);
				    			}
		    				}
		        		}
		            	closeCursor();
						// Contact paging starts only once the group id map is built.
						loadPage(pageInfo.getCurrentPage());
						break;
					case 258:
						ContactBean contact = (ContactBean) arg;
						String photoUrl = FileMgrParseAPI.uploadContactIcon(result);
						contact.setPhotoUrl(photoUrl);
						saveContact(contact);
						deleteFileIfExists(lastPhotoPath);
						break;
					case 259:
						contact = (ContactBean) arg;
						photoUrl = FileMgrParseAPI.uploadContactIcon(result);
						// An updated contact carries the new url in a separate field, not in the
						// photo url.
						contact.setNewUpdateIconPath(photoUrl);
						updateContact(contact);
						deleteFileIfExists(lastPhotoPath);
						break;
				}
			}
		}
		@Override
		public void onHttpFailed(Object cmd, Object arg, int error, String result) {
			onHttpSuccess(cmd, arg, null);
		}
	};
    
	/**
	 * Upload the contact photo to server
	 * @param  contact  The new contact contains the photo
	 */
	private void uploadNewContact(ContactBean contact) {
		if (contact != null) {
			if (contact.getPhoto() != null && contact.getPhoto().length > 0) {
		    	File file = getCacheFile(contact);
		    	StringBuffer sb = new StringBuffer();
		    	sb.append(file.getAbsolutePath());
		    	sb.append(".png");
		    	try {
		    		writePhotoFile(sb.toString(), contact.getPhoto());
		    		lastPhotoPath = sb.toString();
					FileMgrAPI.uploadContactIcon(new CommonHttpHandler(context, false, Integer.valueOf(258), contact, uploadListener), sb.toString());
				}
		    	catch (Exception e) {
		    		saveContact(contact); // without the photo, as when the upload fails
				}
			}
			else {
				saveContact(contact);
			}
		}
	}
    
	/**
	 * Upload the update contact photo to server
	 * @param  contact  The updated contact contains the photo
	 */
	private void uploadUpdatedContact(ContactBean contact) {
		if (contact != null) {
			if (contact.getPhoto() != null && contact.getPhoto().length > 0) {
				//Save the photo as file
		    	File file = getCacheFile(contact);
		    	StringBuffer sb = new StringBuffer();
		    	sb.append(file.getAbsolutePath());
		    	sb.append(".png");
		    	try {
		    		writePhotoFile(sb.toString(), contact.getPhoto());
		    		lastPhotoPath = sb.toString();
					FileMgrAPI.uploadContactIcon(new CommonHttpHandler(context, false, Integer.valueOf(259), contact, uploadListener), sb.toString());
				}
		    	catch (Exception e) {
		    		updateContact(contact); // without the photo, as when the upload fails
				}
			}
			else {
				updateContact(contact);
			}
		}
	}

    /**
     * Map the groups local id to the cloud id
     * @param  contact  The contact object
     */
    private void mapGroupRowIds(IBContactBean contact) {
    	if (contact != null) {
    		List<IBackupBean> groups = contact.getGroupList();
    		int count = groups != null ? groups.size() : 0;
    		for (int i = 0; i < count; i++) {
    			long rowId = ((ContactGroupBean) groups.get(i)).getRowId();
    			Long newId = rowIdMap.get(rowId);
    			if (newId != null)
    				((ContactGroupBean) groups.get(i)).setRowId(newId);
    		}
    	}
    }

	/**
	 * Write the photo bytes to file
	 * @param path  The target file path
	 * @param bytes The photo bytes
	 */
	private void writePhotoFile(String path, byte[] bytes) {
		// Any existing file is removed first. Write errors are logged and not rethrown.
		FileOutputStream fos = null;
		try {
			deleteFileIfExists(path);
			fos = new FileOutputStream(new File(path));
			fos.write(bytes);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Delete the file if exists
     * @param path  The file path
     */
	private void deleteFileIfExists(String path) {
		if (!TextUtils.isEmpty(path)) {
			File f = new File(path);
			if (f.isFile())
				f.delete();
		}
	}
}
