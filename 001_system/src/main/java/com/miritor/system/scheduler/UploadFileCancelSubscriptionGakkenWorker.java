/*
 * Uploads Gakken-gateway subscription cancellations that have not yet been uploaded, as one
 * tab-separated file per service admin. doWork loads cancelled plans still marked NOT_UPLOAD and
 * keeps one plan per periodic payment id. It then batch-loads their users and service admins and
 * groups the plans by service admin. For each admin, createFileUploadCancelSubscriptionGakken
 * writes a local file, and uploadFileCancelSubscription sends it through AppUtil. On success that
 * method stores a result file name and marks the plans UPLOADING, so the next run's NOT_UPLOAD
 * query no longer picks them up.
 */
package com.miritor.system.scheduler;

import com.miritor.system.common.enumManage.CancelProcess;
import com.miritor.system.common.enumManage.PaymentGateway;
import com.miritor.system.common.util.AppConfig;
import com.miritor.system.common.util.AppUtil;
import com.miritor.system.common.util.Constant;
import com.miritor.system.entity.ServiceAdmin;
import com.miritor.system.entity.User;
import com.miritor.system.entity.UserAndSubscriptionPlan;
import com.miritor.system.service.service_admin.ServiceAdminService;
import com.miritor.system.service.user.UserService;
import com.miritor.system.service.user_subscription_plan.UserAndSubscriptionPlanService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class UploadFileCancelSubscriptionGakkenWorker extends JobWorker {
	
	private static final Logger log = LoggerFactory.getLogger( UploadFileCancelSubscriptionGakkenWorker.class );
	
	private final UserAndSubscriptionPlanService userAndSubscriptionPlanService;
	private final UserService userService;
	private final ServiceAdminService serviceAdminService;
	private final AppConfig appConfig;
	private final AppUtil appUtil;
	
	UploadFileCancelSubscriptionGakkenWorker( 
			UserAndSubscriptionPlanService userAndSubscriptionPlanService, 
			UserService userService,
			ServiceAdminService serviceAdminService,
			AppConfig appConfig,
			AppUtil appUtil
	) {
		this.userAndSubscriptionPlanService = userAndSubscriptionPlanService;
		this.userService = userService;
		this.serviceAdminService = serviceAdminService;
		this.appConfig = appConfig;
		this.appUtil = appUtil;
	}

	@Override
	public JobType getJobType() {
		return null;
	}
	
	@Override
	public String getJobName() {
		return null;
	}

	@Override
	public Boolean isQueueEmpty() {
		return null;
	}

	@Override
	public void doWork() {
		log.info( "Start Upload file subscription plan to S3 " + new Date() );
		
		// Selects plans whose cancel process is NOT_UPLOAD, whose status is CANCEL and whose
		// gateway is GAKKEN_ID.
		List<UserAndSubscriptionPlan> userAndSubscriptionPlans = userAndSubscriptionPlanService.getAllByCancelProcessAndStatusAndPaymentGateway(
				CancelProcess.NOT_UPLOAD, Constant.Status.CANCEL.getValue(), PaymentGateway.GAKKEN_ID
		);
		
		// Drops plans with a null or empty periodic payment id, then collapses duplicates by that
		// id, keeping the first plan seen. The merge function avoids the IllegalStateException
		// that toMap would otherwise throw on a repeated key.
		userAndSubscriptionPlans = new ArrayList<>( userAndSubscriptionPlans.stream().filter( usp -> usp.getPeriodicPaymentId() != null && !usp.getPeriodicPaymentId().isEmpty() )
				.collect( Collectors.toMap( UserAndSubscriptionPlan::getPeriodicPaymentId, Function.identity(), ( o1, o2 ) -> o1 ) ).values() );
		
		if ( !userAndSubscriptionPlans.isEmpty() ) {
			// Loads users and service admins in one batch query each, using distinct ids, instead
			// of one query per plan.
			List<Long> idUsers = userAndSubscriptionPlans.stream().map( UserAndSubscriptionPlan::getUserId )
					.distinct().collect( Collectors.toList() );
			List<User> users = this.userService.getAllByIdIn( idUsers );
			Map<Long, User> userMap = users.stream().collect( Collectors.toMap( User::getId, Function.identity() ) );
			List<Long> serviceAdminIds = userAndSubscriptionPlans.stream().map( usp -> usp.getServiceAdminId() ).distinct().collect( Collectors.toList() );
			List<ServiceAdmin> serviceAdminList = serviceAdminService.getByIdIn( serviceAdminIds );
			// Grouping by service admin id gives each admin its own file and its own upload
			// directory.
			Map<Long, List<UserAndSubscriptionPlan>> uspMapServiceAdmin = userAndSubscriptionPlans.stream().collect( Collectors.groupingBy( UserAndSubscriptionPlan::getServiceAdminId ) );

			// If none of the referenced users exist, no file is written for any admin.
			if ( !users.isEmpty() ) {
				for ( int i = 0 ; i < serviceAdminList.size() ; i ++ ) {
					ServiceAdmin serviceAdmin = serviceAdminList.get( i );
					List<UserAndSubscriptionPlan> uspOfServiceAdmin = uspMapServiceAdmin.get( serviceAdmin.getId() );
					
					if ( !uspOfServiceAdmin.isEmpty() ) {
						// The loop index is passed as a millisecond offset so that file numbers
						// differ within one run. For example, clock 1000 gives 1000 for admin 0
						// and 1001 for admin 1.
						File file = createFileUploadCancelSubscriptionGakken( serviceAdmin, userMap, uspOfServiceAdmin, i );
						
						if ( file != null ) {
							uploadFileCancelSubscription( serviceAdmin, file, uspOfServiceAdmin );
						}
					}
				}
			}
		}
	}

	private File createFileUploadCancelSubscriptionGakken( ServiceAdmin serviceAdmin, Map<Long, User> userMap, List<UserAndSubscriptionPlan> uspOfServiceAdmin, int extraMilliseconds ) {
		String fileNumber = String.valueOf( System.currentTimeMillis() + extraMilliseconds ).trim();
		String serviceSiteCode = serviceAdmin.getGakkenServiceCode();
		Calendar calendar = Calendar.getInstance();
        calendar.setTime( new Date() );
		// Zero-pads the day to two digits, so 5 becomes "05".
		String day = calendar.get( Calendar.DAY_OF_MONTH ) < 10 ? "0" + calendar.get( Calendar.DAY_OF_MONTH ) : String.valueOf( calendar.get( Calendar.DAY_OF_MONTH ) );
		// Calendar.MONTH is zero-based, so one is added before padding; January (0) becomes "01".
		String month = calendar.get( Calendar.MONTH ) + 1 < 10 ? "0" + ( calendar.get( Calendar.MONTH ) + 1 ) : String.valueOf( calendar.get( Calendar.MONTH ) + 1 );
		String year = String.valueOf( calendar.get( Calendar.YEAR ) );
		// Builds a name of the form yyyyMMdd_serviceCode_pathNumber_fileNumber.tsv.
		String tsvFileName = year + month + day + "_" + serviceSiteCode + "_" + appConfig.pathNumberCancelSubscription + "_" + fileNumber + ".tsv";
		String pathFolder = appConfig.pathReceiveFileCancelSubscription;
		
		System.out.println( "pathFolder: " + pathFolder );
		
		File file = new File( pathFolder + "/" + tsvFileName );
		
		// Creates the target folder when it is missing. If creation fails, the method returns null
		// and doWork skips the upload for this admin.
		if ( !file.getParentFile().exists() ) {
			try {
				Path path = Paths.get( pathFolder );
				Files.createDirectories( path );
			} catch ( Exception e ) {
				e.printStackTrace();
				return null;
			}
		}
		
		// Set only when a row is actually written. Plans whose user was not found are skipped, so
		// a file that would hold only the header yields null instead.
		boolean isAnySubscriptionInFile = false;
		
		String[] header = new String[] { 
				"GIDPK" , 
				"定期購読ID"
			};
		
		String stringHeader = Stream.of( header ).collect( Collectors.joining( "\t" ) );
		StringBuilder headerBuilder = new StringBuilder();
		headerBuilder
			.append( stringHeader )
			.append( "\r\n" );
		
		// Try-with-resources closes the writer, flushing the content before the file is handed to
		// the upload. Any IOException returns null.
		try ( PrintWriter writer = new PrintWriter( new FileWriter( pathFolder + "/" + tsvFileName ) );) {
			writer.write( headerBuilder.toString() );
			
			for ( int i = 0 ; i < uspOfServiceAdmin.size() ; i ++ ) {
				UserAndSubscriptionPlan usp = uspOfServiceAdmin.get( i );
				User user = userMap.get( usp.getUserId() );
				
				if ( user != null ) {
					String[] rows = new String[] { 
							user.getGakkenId(),
							usp.getPeriodicPaymentId()
					};
					
					writer.write( Stream.of( rows ).collect( Collectors.joining( "\t" ) ) );
					isAnySubscriptionInFile = true;
					
					// The CRLF separator follows every row except the one at the list's last
					// index.
					if ( i < uspOfServiceAdmin.size() - 1 ) {
						writer.print( "\r\n" );
					}
				}
			}
		} catch ( IOException ex ) {
			ex.printStackTrace();
			return null;
		}
		
		return isAnySubscriptionInFile ? file : null;
	}
	
	/**
	 * Returns false and deletes the local file when the upload yields no name; otherwise it
	 * updates the admin's plans and returns true.
	 */
	private boolean uploadFileCancelSubscription( ServiceAdmin serviceAdmin, File file, List<UserAndSubscriptionPlan> uspOfServiceAdmin ) {
		// The remote directory is the cancel-subscription path number followed by the admin's
		// Gakken service code.
		String pathDirectory = appConfig.pathNumberCancelSubscription + "/" + serviceAdmin.getGakkenServiceCode();
		String uploadedFileName = this.appUtil.uploadFileGakkenPayment( uspOfServiceAdmin, pathDirectory, file, true );
		
		if ( uploadedFileName == null || uploadedFileName.isEmpty() ) {
			if ( file.exists() ) file.delete();
			return false;
		}
		else {
			if ( uploadedFileName != null && !uploadedFileName.isEmpty() ) {
				// Inserts "_result" before the extension, so "a.tsv" becomes "a_result.tsv".
				String[] arrayName = uploadedFileName.split( "\\." );
				String resultFileName = arrayName[ 0 ] + "_" + "result" + "." + arrayName[ 1 ];
				
				uspOfServiceAdmin.forEach( usp -> {
					usp.setResultFileNameCancel( resultFileName );
					usp.setCancelProcess( CancelProcess.UPLOADING );
				});
				
				// Persists the result file name and the UPLOADING state for every plan of this
				// admin in one call.
				this.userAndSubscriptionPlanService.saveAll( uspOfServiceAdmin );
			}
		}
		
		return true;
	}

}
