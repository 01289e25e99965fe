CREATE TABLE IF NOT EXISTS sys_user (id VARCHAR(32) PRIMARY KEY, loginname VARCHAR(50) UNIQUE, username VARCHAR(50),
    password VARCHAR(64), unionid VARCHAR(32), unionname VARCHAR(100), unitname VARCHAR(100));
CREATE OR REPLACE VIEW `user` AS SELECT * FROM sys_user;
CREATE TABLE IF NOT EXISTS sys_user_role (userid VARCHAR(32), rolecode VARCHAR(50), PRIMARY KEY (userid, rolecode));
CREATE TABLE IF NOT EXISTS sys_role_permission (rolecode VARCHAR(50), permission VARCHAR(100), PRIMARY KEY (rolecode, permission));
CREATE TABLE IF NOT EXISTS sys_user_union (userid VARCHAR(32), unionid VARCHAR(32), PRIMARY KEY (userid, unionid));
CREATE TABLE IF NOT EXISTS proposal_type (id VARCHAR(32) PRIMARY KEY, typeName VARCHAR(100));
CREATE TABLE IF NOT EXISTS proposal_info (id VARCHAR(32) PRIMARY KEY, proposalName VARCHAR(200), createUser VARCHAR(32));
CREATE TABLE IF NOT EXISTS jdh_jdhxx (id VARCHAR(32) PRIMARY KEY, jdhkqzt INT, jdhkqsj VARCHAR(20));
CREATE TABLE IF NOT EXISTS jdh_jdhxx2 (id VARCHAR(32) PRIMARY KEY, unionid VARCHAR(32), jdhnf INT, jdhkqzt INT, jdhcjsj VARCHAR(20));
CREATE TABLE IF NOT EXISTS jdh_db (jdhid VARCHAR(32), dbid VARCHAR(32), dbfghid VARCHAR(32));
CREATE TABLE IF NOT EXISTS jdh_db2 (jdhid VARCHAR(32), userid VARCHAR(32), unionid VARCHAR(32));
