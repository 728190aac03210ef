/*
 * Writes every contact returned by ContactBackup's query to one vCard 2.1 file in UTF-8, with each
 * card followed by a newline. Progress goes to a ProgressTracker as a count and a 0–1000 value.
 * Call setup() before run() to give the listener and the path. run() finishes at once, without a
 * file, when the context is null or the path is empty. The loop stops early once state becomes 0.
 * If opening, writing or flushing the file throws IOException, the tracker shows an export-failed
 * message instead of finishing.
 */
package com.mellenia.android.backup.ui.backup;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;
import a_vcard.android.syncml.pim.vcard.VCardException;

import android.content.Context;
import android.text.TextUtils;

import com.android.common.MRes;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.contact.ContactEmailBean;
import com.mellenia.android.backup.bean.contact.ContactImBean;
import com.mellenia.android.backup.bean.contact.ContactNoteBean;
import com.mellenia.android.backup.bean.contact.ContactOrganizationBean;
import com.mellenia.android.backup.bean.contact.ContactPhoneBean;
import com.mellenia.android.backup.bean.contact.ContactStructuredNameBean;
import com.mellenia.android.backup.bean.contact.ContactStructuredPostalBean;
import com.mellenia.android.backup.bean.contact.ContactWebsiteBean;
import com.mellenia.android.backup.db.contact.ContactBackup;
import com.mellenia.android.base.BaseCursorRunnable;
import com.mellenia.android.sync.list.ProgressTracker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * 将vCard备份到文件上去
 */
public class ExportVcardTask extends BaseCursorRunnable implements Runnable
{
	/**
	 * 要输出vCard文件的路径
	 */
	private String filePath = null;

	/**
	 * 进度调用接口，用于进度条的进度回调
	 */
	private ProgressTracker progressTracker = null;

	/**
	 * 联系人数据库操作
	 */
	private ContactBackup contactBackup = null;

	/**
	 * 用于输出vCard的文件格式化类
	 */
	private VCardComposer composer = null;

	/**
	 * The tracker and ContactBackup are made once here; setup() replaces only the listener and the
	 * path.
	 */
	public ExportVcardTask(Context context)
	{
		super(context);

		progressTracker = new ProgressTracker();
		contactBackup = new ContactBackup();
	}

	/**
	 * 配置
	 * 
	 * @param listener
	 * @param filePath
	 */
	public void setup(ProgressTracker.ProgressListener listener, String filePath)
	{
		// State 1 marks the task as configured but not yet running.
		this.state = 1;

		this.progressTracker.setListener(listener);
		this.filePath = filePath;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// 处理备份vCard数据
		if (context == null)
		{
			progressTracker.finish();
			return;
		}

		if (TextUtils.isEmpty(filePath))
		{
			progressTracker.finish();
			return;
		}

		state = 2;

		// A new composer is made for each run; writeContact() writes nothing while the composer is
		// null.
		composer = new VCardComposer();

		FileOutputStream fos = null;
		OutputStreamWriter ow = null;
		boolean failed = false;

		String des = MRes.getResString( context, "backup_contact");
		// The count reads 0 of 0 until the cursor is open and its size is known.
		progressTracker.updateCount(0, 0);
		progressTracker.updateProgress( des, des, 0);

		try
		{
			fos = new FileOutputStream(filePath);
			ow = new OutputStreamWriter(fos, "UTF-8");

			cursor = contactBackup.query( context);
			if (cursor != null && cursor.moveToFirst())
			{
				ContactBean contact = null;
				int progress = 0;
				int count = cursor.getCount();

				do
				{
					// The position is 0-based. Example: 200 rows, position 49 shows count 50 of
					// 200 and progress 49 / 200 * 1000 = 245. The float cast keeps the division
					// from truncating to 0.
					progress = cursor.getPosition();
					contact = (ContactBean) contactBackup.readBean( context, cursor);

					progressTracker.updateCount(progress + 1, count);
					progressTracker.updateProgress( des, contact.getBTitle(), (int)((float)progress / count * 1000));

					// writeContact() catches its own write errors, so failed is set only by
					// opening the stream or the writer, or by the flush below.
					writeContact(ow, contact);

				} while (state != 0
						&& cursor.moveToNext());
			}

			ow.flush();
		} catch (IOException e)
		{
			e.printStackTrace();
			failed = true;
		} finally
		{
			// Each close has its own try, so a failure closing one stream does not stop the other
			// from closing.
			if (fos != null)
			{
				try
				{
					fos.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			if (ow != null)
			{
				try
				{
					ow.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		// Set to 3 even after an IOException; the dialog then stays on the error, with no finish.
		state = 3;
		
		closeCursor();

		// On failure the bar stays at 0 and shows the failure text, and finish() is not called.
		if (failed)
		{
			progressTracker.updateProgress( des, MRes.getResString( context, "backup_contact_export_failed"), 0);
		} else
		{
			progressTracker.finish();
		}
	}

	/**
	 * 将联系人数据转换为vCard格式并写入输出流
	 * 
	 * @param ow 输出流
	 * @param contact 联系人结构
	 */
	private void writeContact(OutputStreamWriter ow, ContactBean contact)
	{
		// Returns silently when there is no composer, no writer or no contact, so the caller
		// writes nothing for that row.
		if (composer == null || ow == null || contact == null)
		{
			return;
		}

		ContactStruct struct = new ContactStruct();
		struct.name = contact.getDisplayName();

		// Photo bytes are always tagged as JPEG, whatever their real format.
		if (contact.getPhoto() != null)
		{
			struct.photoType = "JPEG";
			struct.photoBytes = contact.getPhoto();
		}

		List<IBackupBean> structuredName = contact.getStruNameList();
		if (structuredName != null && structuredName.size() > 0)
		{
			// Only the first structured name is used. Its phonetic family, middle and given parts
			// are joined in that order with no separator. Example: family "Li" and given "Ming"
			// give "LiMing".
			ContactStructuredNameBean nameBean = (ContactStructuredNameBean) structuredName
					.get(0);
			StringBuffer stringBuffer = new StringBuffer();
			if (!TextUtils.isEmpty(nameBean.getPhoneticFamilyName()))
			{
				stringBuffer.append(nameBean.getPhoneticFamilyName());
			}
			if (!TextUtils.isEmpty(nameBean.getPhoneticMiddleName()))
			{
				stringBuffer.append(nameBean.getPhoneticMiddleName());
			}
			if (!TextUtils.isEmpty(nameBean.getPhoneticGivenName()))
			{
				stringBuffer.append(nameBean.getPhoneticGivenName());
			}
			struct.phoneticName = stringBuffer.toString();
		}

		List<IBackupBean> phone = contact.getPhoneList();
		if (phone != null && phone.size() > 0)
		{
			int size = phone.size();
			for (int i = 0; i < size; i++)
			{
				ContactPhoneBean item = (ContactPhoneBean) phone.get(i);
				struct.addPhone(item.getType(), item.getNumber(), item.getLabel(), true);
			}
		}

		List<IBackupBean> email = contact.getMailList();
		if (email != null && email.size() > 0)
		{
			int size = email.size();
			for (int i = 0; i < size; i++)
			{
				ContactEmailBean item = (ContactEmailBean) email.get(i);
				// Emails, IM entries and postal addresses all go through addContactmethod and are
				// told apart only by this first argument: 1 here, 3 for IM and 2 for postal.
				struct.addContactmethod(1, item.getType(), item.getData(), item.getLabel(), true);
			}
		}

		List<IBackupBean> im = contact.getImList();
		if (im != null && im.size() > 0)
		{
			int size = im.size();
			for (int i = 0; i < size; i++)
			{
				ContactImBean item = (ContactImBean) im.get(i);
				// For IM entries the protocol is passed in the type slot and the custom protocol
				// in the label slot.
				struct.addContactmethod(3, item.getProtocol(), item.getData(), item.getCprotocol(), true);
			}
		}

		List<IBackupBean> postal = contact.getPostalList();
		if (postal != null && postal.size() > 0)
		{
			int size = postal.size();
			for (int i = 0; i < size; i++)
			{
				ContactStructuredPostalBean item = (ContactStructuredPostalBean) postal
						.get(i);
				struct.addContactmethod(2, item.getType(), item.getAddress(), item.getLabel(), true);
			}
		}

		List<IBackupBean> org = contact.getOrgList();
		if (org != null && org.size() > 0)
		{
			int size = org.size();
			for (int i = 0; i < size; i++)
			{
				ContactOrganizationBean item = (ContactOrganizationBean) org
						.get(i);
				struct.addOrganization(item.getType(), item.getCompany(), item.getTitle(), true);
			}
		}

		List<IBackupBean> web = contact.getWebList();
		if (web != null && web.size() > 0)
		{
			int size = web.size();
			for (int i = 0; i < size; i++)
			{
				ContactWebsiteBean item = (ContactWebsiteBean) web.get(i);
				// Websites and notes go in as raw extension PropertyNodes that carry only a
				// property name and a value.
				PropertyNode url = new PropertyNode(
						"URL", item.getUrl(), null, null, null, null, null);
				struct.addExtension(url);
			}
		}

		List<IBackupBean> note = contact.getNoteList();
		if (note != null && note.size() > 0)
		{
			int size = note.size();
			for (int i = 0; i < size; i++)
			{
				ContactNoteBean item = (ContactNoteBean) note.get(i);
				PropertyNode noteNode = new PropertyNode(
						"NOTE", item.getNote(), null, null, null, null, null);
				struct.addExtension(noteNode);
			}
		}

		try
		{
			// A VCardException or IOException is logged and that contact's card is dropped. run()
			// then moves on to the next row.
			ow.write(composer.createVCard(struct, VCardComposer.VERSION_VCARD21_INT));
			// The newline separates each card from the next one in the file.
			ow.write("\n");
		} catch (VCardException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
