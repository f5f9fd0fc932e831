-- Seed: the one system administrator login needs (role_level 1 = SYSTEM_ADMIN, status 1 = ACTIVE).
-- Login id admin@miritor.local, password Admin1234; stored hash = BCrypt(MD5hex(password) + password_salt).
INSERT IGNORE INTO `user` (id, created_date, updated_date, full_name, email, password_hash, password_salt, company_id,
    role_level, lang, status, login_type, is_account_status, is_subscribe_mail)
VALUES (1, NOW(), NOW(), 'System Admin', 'admin@miritor.local',
    '$2a$10$pIkqGZZI6L9SirMHPmr/NOeUFTbty.6NocaI4wPJPlxVT4lZQ7hma', 'sysadminsalt0001', 0, 1, 'en', 1, 1, 0, 0);
