/*
 * File helpers built on java.io and NIO channels: whole-file byte and text reads and writes,
 * deletion, directory creation, and splitting and rejoining a file in fixed-size pieces. Methods
 * that take a directory and a file name join them by plain string concatenation, so the directory
 * string must end with a separator. One stateful path exists: openReadFile with readFileLine, and
 * openWriteFile with writeFileLine, share the instance's reader and writer fields, and close
 * releases them. divideFile writes pieces named "<name>.<count>_<index>.div.tmp", and mergeFile
 * appends the listed pieces in array order.
 */
package com.sk.vas.tshare.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.FileChannel;

public  class FileUtil {
	/**
	 * Set by openWriteFile and used by writeFileLine; stays open until close.
	 */
	private Writer os = null;
	private Reader is = null;
	/**
	 * Created lazily around the reader on the first readFileLine call.
	 */
	private BufferedReader bufferedReader = null;
	
	/**
	 * Each resource is closed in its own try so that a failure on one does not skip the others.
	 */
	public void close() {
			try { if(os != null) os.close(); } catch(IOException ioe) {}
			try { if(bufferedReader != null) bufferedReader.close(); } catch(IOException ioe) {}
			try { if(is != null) is.close(); } catch(IOException ioe) {}
	}
	
	public boolean createDataFile(byte[] fileData, String dirPath, String fileName) 
		throws IOException, FileNotFoundException {
		
		FileOutputStream fOut = new FileOutputStream(dirPath + fileName);

		fOut.write(fileData);

		try { fOut.close(); } catch(IOException ioe) {}
		
		// Returns true whenever no exception was thrown.
		return true;
	}
	
	public void deleteAllFile(String dirPath) throws IOException {
		File dir = new File(dirPath);

		// Only an existing file is rejected; a missing path lists as null and is treated as empty,
		// so the method returns without error.
		if(dir.isFile()) {
			throw new IOException(dirPath + " is not directory");
		}
		
		String[] files = dir.list();
		
		if(files == null)
			files = new String[0];
		
		for(int i = 0; i < files.length; i++) {
			File file = new File(dirPath + File.separator + files[i]);
			
			// The first entry without write permission aborts the loop, and files deleted before
			// it stay deleted.
			if(!file.canWrite()) {
				throw new IOException(files[i] + " has no write permission");
			}
			else {
				// Subdirectories are neither deleted nor descended into.
				if(file.isFile()) {
					if(!file.delete())
						throw new IOException("fail to remove " + files[i]);
				}
			}
		}
	}
	
	public void deleteFile (String dirPath, String fileName) 
	throws IOException {
		File rmFile = new File(dirPath + fileName);
		
		if(!rmFile.exists()) {
			throw new IOException(dirPath + fileName + " is not exist");
		}
		else if(rmFile.isDirectory()) {
			throw new IOException(dirPath + fileName + " is not file");
		}
		else if(!rmFile.canWrite()) {
			throw new IOException(dirPath + fileName + " has no write permission");
		}
		else {
			// The file is renamed aside before deleting: dots become underscores and underscores
			// are appended until the name is free, e.g. "a.txt" becomes "a_txt", or "a_txt_" if
			// "a_txt" already exists.
			String tmpName = fileName.replaceAll("[.]", "_");
			while(new File(dirPath + tmpName).exists()) tmpName += "_";
			
			renameFile(dirPath, fileName, dirPath, tmpName);
			
			File removeFile = new File(dirPath + tmpName);

			if(!removeFile.delete()) {
				// If the delete fails, the file is renamed back so that its original name is
				// restored before the error is thrown.
				renameFile(dirPath, tmpName, dirPath, fileName);
				throw new IOException("fail to remove " + dirPath + fileName);
			}
		}
	}
	
	public String[] divideFile(String dirPath, String fileName, String divFilePath, long divSize) throws Exception {
		
		long startTime  = System.currentTimeMillis();
		
		File targetFile = new File(dirPath + fileName);
		
		long fileSize = targetFile.length();
		long modifyTm = targetFile.lastModified();
		
		// A missing file also has length 0, so both cases return null instead of throwing.
		if(targetFile.length() < 1) {
			System.out.println("[divideFile] File lenght is '0'");
			return null;
		}
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel fc_in = null;
		FileChannel fc_out = null;
		String[] divFileNames = null;
		
		try {
			int divCount = 1;

			// 나누려는 파일이 설정한 크기보다 작다면 나누지 않는다.
			if(fileSize < divSize) {
				divSize = fileSize;
			}
			else {
				long remainder = fileSize % divSize;
				divCount = Math.round(fileSize / divSize);
				
				if(remainder > 0) {
					++divCount;
				}
			}

			divFileNames = new String[divCount];
			
			System.out.println("[divideFile] File total size [" + fileSize + "], "+" Divide count" + " [" + divCount + "]");
			
			fis = new FileInputStream(targetFile);
			fc_in = fis.getChannel();

			makeSubDirectory(divFilePath);

			long offset = 0;
			
			for(int i = 0; i < divCount; i++) {
				String strDivFileName = targetFile.getName() + "." + divCount + "_" + (i + 1);
				
				File tmpFile = new File(divFilePath, strDivFileName + ".div.tmp");
				tmpFile.setLastModified(modifyTm);
				
				System.out.println("[divideFile] Divide size [" + divSize + "], name [" + strDivFileName + "]");
				
				fos = new FileOutputStream(tmpFile);
				fc_out = fos.getChannel();

				// Copies up to divSize bytes from the current offset and advances the offset by
				// the bytes actually moved, so the last piece takes only what is left.
				offset += fc_in.transferTo(offset, divSize, fc_out);
				
				fos.close();
				
				// Only the bare file name is returned; callers combine it with divFilePath.
				divFileNames[i] = tmpFile.getName();
			}
		}
		catch(Exception e) {
			// Deletes the pieces recorded so far and then rethrows the original exception.
			try {
				// 실패 시 이미 만든 분할 파일 삭제
				for(int i = 0; i < divFileNames.length; i++) {
					if(divFileNames[i] != null && !divFileNames[i].equals("")) {
						File f_tmp = new File(divFilePath, divFileNames[i]);
						f_tmp.delete();
					}
				}
				
				System.out.println("[divideFile] Exception : " + e.getMessage());;
				throw e;
			}
			catch(Exception exception) {
				throw exception;
			}
		}
		finally {
			try {
				// Streams and channels that were never opened are skipped.
				if(fis != null) fis.close();
				if(fc_in != null) fc_in.close();
				if(fc_out != null) fc_out.close();
			}
			catch(IOException ioException) {
			}
		}
		
		long endTime  = System.currentTimeMillis();
		
		System.out.println("[divideFile] Elapsed time [" + (endTime - startTime) + "] ms");
		
		return divFileNames;
	}
	
	public byte[] getFileData(String filePath) throws IOException, FileNotFoundException {
		File file = new File(filePath);
		// The buffer is sized from the file length at the moment of the call; the content is read
		// with a single read call.
		byte[] fData = new byte[(int)file.length()];
		
		FileInputStream inStream = new FileInputStream(filePath);
		
		inStream.read(fData);

		try { inStream.close(); } catch(IOException ioe) {}
		
		return fData;
	}
	
	public byte[] getFileData(String dirPath, String fileName)
		throws IOException, FileNotFoundException {
		
		return getFileData(dirPath + fileName);
	}
	
	public boolean isExist(String dirPath, String fileName) throws IOException {
		File file = new File(dirPath + fileName);
		
		return file.exists();
	}
	
	/**
	 * path 까지의 모든 디렉토리를 생성<br>
	 * @param path 생성하려는 directory path
	 * @throws IOException dir or parent dir is not directory
	 */
	public void makeSubDirectory(String path) throws IOException {
		// An existing path returns at once, even if it is a file. Only the immediate parent is
		// checked for being a file; mkdirs creates any missing ancestors.
		File dirFile = new File(path);

		if(dirFile.exists()) {
			return;
		}
		else if(dirFile.getParentFile() != null && dirFile.getParentFile().isFile()) {
			throw new IOException(path + " is not directory");
		}
		else {
			File newDir = new File(path);
			if(!newDir.mkdirs()) {
				throw new IOException("fail to make " + path + " directory");
			}
		}
	}
	
	public String mergeFile(String mergeDir, String[] fileNames, String mergeFileDir, String mergeFileName) throws Exception {
		long startTime  = System.currentTimeMillis();
		
		FileInputStream fis = null;				//input byte stream
		FileOutputStream fos = null;			//outout byte stream
		FileChannel fcin = null;
		FileChannel fcout = null;
		String mergeFilePath = "";
		
		try {
			makeSubDirectory(mergeFileDir);
			
			File mergeFile = new File(mergeFileDir, mergeFileName);

			fos = new FileOutputStream(mergeFile);
			fcout = fos.getChannel();
			long position = 0;
			
			// 파일 순서대로 이어 붙이기
			for(int i = 0; i < fileNames.length; ++i) {
				// mergeDir is joined to each name without a separator, unlike mergeFileDir, which
				// goes through the File(parent, child) constructor.
				File file = new File(mergeDir + fileNames[i]);	
				
				long fileSize = file.length();
				
				System.out.println("[mergeFile] File [" + fileNames[i] + "], File size [" + fileSize + "]");
				
				fis = new FileInputStream(file);
				fcin = fis.getChannel();
				
				// Each piece is written at the running position, which advances by the bytes
				// transferred, so the pieces land back to back in array order.
				position += fcout.transferFrom(fcin, position, fileSize);

				fcin.close();
				fis.close();
			}
			
			// The result is the merged file's parent directory, the platform separator and its
			// name.
			mergeFilePath = mergeFile.getParent() + System.getProperty("file.separator") + mergeFile.getName();
		}
		catch (Exception e) {
			System.out.println("[mergeFile] Exception : " + e.getMessage());
			throw e;
		}
		finally {
			try {
				fcout.close();
				fos.close();
			}
			catch(Exception e){
				System.out.println("[mergeFile] close() Exception : " + e.getMessage());
			}
		}

		long endTime  = System.currentTimeMillis();
		
		System.out.println("[mergeFile] Merge File name [" + mergeFilePath + "]");
		System.out.println("[mergeFile] Elapsed time [" + (endTime - startTime) + "] ms");
		
		return mergeFilePath;
	}
	
	/** 바이트 단위로 file 복사 후 원본 삭제 */
	public void moveDataFile(String srcDir, String srcFile, String descDir, String descFile) throws IOException{
		// Copies the bytes unchanged and deletes the source through deleteFile; if that delete
		// fails, both copies remain.
		byte[] fData = getFileData(srcDir, srcFile);
		createDataFile(fData, descDir, descFile);
		deleteFile(srcDir, srcFile);
	}
	
	public void moveFile(String srcDir, String srcPath, String descPath) throws IOException{
		// The destination keeps the source file name; the parameter named srcPath holds that name.
		moveFile(srcDir, srcPath, descPath, srcPath);
	}

	public void moveFile(String srcDir, String srcFileName, String descDir, String descFileName) throws IOException{
		// The move goes through readFile, so line endings become the platform separator and a
		// trailing separator is added; the copy is not byte-identical to the source.
		String fileData = readFile(srcDir, srcFileName);
		writeFile(fileData, descDir, descFileName, false);
		deleteFile(srcDir, srcFileName);
	}

	/**
	 * Must be called before readFileLine, which wraps this reader.
	 */
	public void openReadFile(String dirPath, String fileName) throws FileNotFoundException{
		is = new FileReader(dirPath + fileName);
	}
	
	public void openWriteFile(String dirPath, String fileName) throws IOException{
		// Opens for overwrite, not append.
		os = new FileWriter(dirPath + fileName, false);
	}
	
	public  String readFile(String dirPath, String fileName) throws IOException{
		StringBuffer sbMessage = new StringBuffer();
		String line;

		FileReader fin = null;
		BufferedReader bufreader = null;

		try {
			fin = new FileReader(dirPath + fileName);
			bufreader = new BufferedReader(fin);

			// Every line, including the last, gets the platform line separator, so non-empty
			// output always ends with one and an empty file gives an empty string.
			while((line = bufreader.readLine()) != null) {
				sbMessage.append(line + System.getProperty("line.separator"));
			}
		}
		catch(Exception e) {
			// Any failure is rethrown as an IOException that carries only the message.
			throw new IOException(e.getMessage());
		}
		finally {
			try { if(bufreader != null) bufreader.close(); } catch(IOException ioe) {}
			
			try { if(fin != null) fin.close(); } catch(IOException ioe) {}
		}
		
		return sbMessage.toString();
	}
	
	/**
	 * Returns null at end of input.
	 */
	public  String readFileLine() throws IOException{
		if(bufferedReader == null) {
			bufferedReader = new BufferedReader(is);
		}
		
		return bufferedReader.readLine();
	}
	
	public boolean renameFile(String srcDir, String oldPath, String descDir, String newPath) throws IOException{
		File oldFile = new File(srcDir + oldPath);
		File newFile = new File(descDir + newPath);
		
		// Failure is reported only through the false return value, not by an exception.
		return oldFile.renameTo(newFile);
	}
	
	public void writeFile(String message, String dirPath, String fileName, boolean append) 
	throws IOException{
		try {
			// Permission is checked on the parent directory, which is created first if it is
			// missing.
			File dirFile = new File(dirPath + fileName).getParentFile();
			
			if(!dirFile.exists()) {
				makeSubDirectory(dirFile.getAbsolutePath());
			}

			if(!dirFile.canWrite()) {
				throw new IOException("has no permission write " + dirFile.getAbsolutePath());
			}
			
			// The append flag decides between extending the file and replacing its content.
			FileWriter fos = new FileWriter(dirPath + fileName, append);

            fos.write(message);

            fos.flush();
            fos.close();
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}
	
	public void writeFileLine(String message) throws IOException{
		// Requires a prior openWriteFile; data may stay buffered until close.
		os.write(message);
	}
}
